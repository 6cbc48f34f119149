/*
 * Fixed fallback answers for an ImageAnalysis.Analyzer: null for the target resolution, 0 for the
 * rotation, and a transform setter that ignores its matrix; the analyzer argument is never read.
 */
package app.bridge;

import android.graphics.Matrix;
import android.util.Size;

import androidx.annotation.Nullable;
import androidx.camera.core.ImageAnalysis;

/**
 * Static defaults for ImageAnalysis.Analyzer.
 */
public final class ImageAnalyzerDefaults {
    @Nullable
    public static Size getTargetResolution(ImageAnalysis.Analyzer analyzer) {
        return null;
    }

    public static int getTargetRotation(ImageAnalysis.Analyzer analyzer) {
        return 0;
    }

    public static void setTargetTransform(ImageAnalysis.Analyzer analyzer, @Nullable Matrix matrix) {
        // Do nothing
    }
}
