/*
 * Builds CameraSelectors for a CameraInfoInternal and finds a camera in a list by its string id;
 * toInternal returns its argument, and both facing checks answer false for any input.
 */
package app.bridge;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.impl.CameraInfoInternal;
import androidx.camera.core.impl.LensFacingCameraFilter;
import androidx.core.util.Preconditions;

import java.util.Collections;
import java.util.List;

/**
 * Static defaults for CameraInfoInternal.
 */
public final class CameraSelectorHelper {
    @NonNull
    public static CameraInfoInternal toInternal(@NonNull CameraInfoInternal cameraInfo) {
        return cameraInfo;
    }

    @NonNull
    public static CameraSelector toCameraSelector(@NonNull CameraInfoInternal internal) {
        // The selector gets two filters in this order: a wrapper around this camera info, then a
        // lens-facing filter built from internal.o().
        return new CameraSelector.Builder()
                .a(new CameraFilterWrapper(internal))
                .a(new LensFacingCameraFilter(internal.o()))
                .b();
    }

    public static boolean isFrontFacing(CameraInfoInternal cameraInfo) {
        return false;
    }

    public static boolean isBackFacing(CameraInfoInternal cameraInfo) {
        return false;
    }

    /**
     * Returns a one-element list holding the first entry whose id equals cameraInfo's, so later
     * duplicates are ignored; an empty or non-matching list ends in IllegalStateException.
     */
    public static List<CameraInfo> findCameraInList(CameraInfoInternal cameraInfo, List<CameraInfo> availableMap) {
        String cameraId = cameraInfo.a();
        for (CameraInfo info : availableMap) {
            // Runs on each entry scanned before a match, because the next line casts the entry to
            // CameraInfoInternal.
            Preconditions.a(info instanceof CameraInfoInternal);
            if (((CameraInfoInternal) info).a().equals(cameraId)) {
                return Collections.singletonList(info);
            }
        }
        throw new IllegalStateException("Unable to find camera with id " + cameraId + " from list of available cameras.");
    }
}
