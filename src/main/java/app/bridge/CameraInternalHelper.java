/*
 * Gives a CameraInternal fixed or forwarded answers: control and info are read from the camera,
 * the config comes from CameraConfigs.a(), enabled is always true, and the three setters ignore
 * their arguments.
 */
package app.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.impl.CameraConfig;
import androidx.camera.core.impl.CameraConfigs;
import androidx.camera.core.impl.CameraInternal;

/**
 * Static defaults for CameraInternal.
 */
public final class CameraInternalHelper {
    @NonNull
    public static CameraControl getCameraControl(@NonNull CameraInternal c) {
        return c.h();
    }

    @NonNull
    public static CameraInfo getCameraInfo(@NonNull CameraInternal c) {
        return c.l();
    }

    @NonNull
    public static CameraConfig getCameraConfig(@NonNull CameraInternal c) {
        // The camera argument is not consulted, so every camera gets whatever CameraConfigs.a()
        // returns.
        return CameraConfigs.a();
    }

    public static boolean isEnabled(@NonNull CameraInternal c) {
        return true;
    }

    public static boolean isIdle(@NonNull CameraInternal c) {
        // Idle only when c.c().o() returns exactly 0; any other value, negatives included, counts
        // as not idle.
        return c.c().o() == 0;
    }

    public static void setEnabled(@NonNull CameraInternal c, boolean enabled) {
        // Do nothing
    }

    public static void setConfig(@NonNull CameraInternal c, @Nullable CameraConfig config) {
        // Do nothing
    }

    public static void setAvailable(@NonNull CameraInternal c, boolean available) {
        // Do nothing
    }
}
