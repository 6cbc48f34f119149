/*
 * Takes an extensions control and a strength annotated to 0..100, and returns without touching
 * either.
 */
package app.bridge;

import androidx.annotation.IntRange;
import androidx.camera.extensions.CameraExtensionsControl;

public final class CameraExtensionsControlUtil {
    public static void setStrength(CameraExtensionsControl cameraExtensionsControl, @IntRange(from = 0L, to = 100L) int strength) {
    }
}
