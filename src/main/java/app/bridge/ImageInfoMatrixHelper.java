package app.bridge;

import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageInfo;

/**
 * A fresh matrix on every call lets callers change it without touching shared state.
 */
public final class ImageInfoMatrixHelper {
    /**
     * Returns a new identity matrix for any image.
     */
    @NonNull
    public static Matrix getTransformMatrix(ImageInfo imageInfo) {
        return new Matrix();
    }
}
