/*
 * Reads options from an ImageInputConfig. Three of the lookups supply a fallback value, while
 * getInputFormat calls c with none.
 */
package app.bridge;

import androidx.annotation.NonNull;
import androidx.camera.core.DynamicRange;
import androidx.camera.core.impl.ImageInputConfig;
import androidx.core.util.Preconditions;

/**
 * Static forms of the ImageInputConfig option lookups.
 */
public final class ImageInputConfigHelper {
    public static boolean hasDynamicRange(@NonNull ImageInputConfig config) {
        return config.e(ImageInputConfig.j);
    }

    public static @NonNull DynamicRange getDynamicRange(@NonNull ImageInputConfig config) {
        // When the option is unset, DynamicRange.c is used, and the result goes through
        // Preconditions.l before it is returned.
        return Preconditions.l(config.j(ImageInputConfig.j, DynamicRange.c));
    }

    public static int getRotationDegrees(@NonNull ImageInputConfig config) {
        // Falls back to 0 when the option is absent.
        return config.j(ImageInputConfig.i, 0);
    }

    public static int getInputFormat(@NonNull ImageInputConfig config) {
        // If c returns null, intValue() throws NullPointerException.
        return config.c(ImageInputConfig.h).intValue();
    }
}
