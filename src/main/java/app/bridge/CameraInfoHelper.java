/*
 * Answers CameraInfo queries with fixed values and never reads the camera argument: minimum zoom
 * 1, rotation -1, empty sets for output formats and resolutions, and false for focus metering,
 * torch, session feature and zero shutter lag support. Only filterDynamicRanges and
 * isShutterSoundEnabled call other code, DynamicRanges.e and MediaActionSoundCompat.a.
 */
package app.bridge;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.DynamicRange;
import androidx.camera.core.ExperimentalZeroShutterLag;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.impl.DynamicRanges;
import androidx.camera.core.internal.compat.MediaActionSoundCompat;

import java.util.Collections;
import java.util.Set;

/**
 * Fixed default answers for CameraInfo queries.
 */
public final class CameraInfoHelper {

    @FloatRange(from = 0.0, fromInclusive = false)
    public static float getMinZoomRatio(CameraInfo cameraInfo) {
        // 1 meets the FloatRange annotation, which requires a value strictly above 0.
        return 1f;
    }

    public static int getSensorRotationDegrees(CameraInfo cameraInfo) {
        return -1;
    }

    @NonNull
    public static Set<Integer> getSupportedOutputFormats(CameraInfo cameraInfo) {
        // Collections.emptySet() is immutable, so callers must copy it before adding.
        return Collections.emptySet();
    }

    public static boolean isFocusMeteringSupported(
            CameraInfo cameraInfo, @NonNull FocusMeteringAction action) {
        // The action is ignored, so every metering request gets the same answer.
        return false;
    }

    public static boolean isTorchSupported(CameraInfo cameraInfo) {
        return false;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean isSessionFeatureSupported(CameraInfo cameraInfo) {
        return false;
    }

    @ExperimentalZeroShutterLag
    public static boolean isZeroShutterLagSupported(CameraInfo cameraInfo) {
        return false;
    }

    /**
     * Returns the candidates that match the single-element set {@code DynamicRange.d}.
     */
    @NonNull
    public static Set<DynamicRange> filterDynamicRanges(
            CameraInfo cameraInfo, @NonNull Set<DynamicRange> candidateDynamicRanges) {
        // Only the candidates and a one-element set holding DynamicRange.d go to DynamicRanges.e;
        // cameraInfo is unused.
        return DynamicRanges.e(candidateDynamicRanges, Collections.singleton(DynamicRange.d));
    }

    public static boolean isShutterSoundEnabled() {
        return MediaActionSoundCompat.a();
    }

    @NonNull
    public static Set getSupportedResolutions(CameraInfo cameraInfo) {
        return Collections.emptySet();
    }
}
