package app.bridge;

import com.facebook.fresco.middleware.HasExtraData;

public final class HasExtraDataHelper {
    static {
        // Reads the companion into a local that is never used.
        HasExtraData.Companion companion = HasExtraData.Companion;
    }

    /**
     * Default-argument form of getExtra: bit 2 of the mask means no default value was given.
     */
    public static Object getExtra(HasExtraData img, String key, Object defaultValue, int mask, Object marker) {
        // A non-null marker is rejected before any lookup is made.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getExtra");
        }
        // When mask is 6 (bit 2 set), null is passed instead of defaultValue; when mask is 4,
        // defaultValue is passed.
        return img.getExtra(key, (mask & 2) != 0 ? null : defaultValue);
    }
}
