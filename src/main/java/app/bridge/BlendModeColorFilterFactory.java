/*
 * Builds a BlendModeColorFilter from a color int and a BlendMode, passing both unchanged.
 */
package app.bridge;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;

public final class BlendModeColorFilterFactory {
    public static BlendModeColorFilter create(int color, BlendMode blendMode) {
        return new BlendModeColorFilter(color, blendMode);
    }
}
