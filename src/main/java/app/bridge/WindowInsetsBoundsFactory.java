/*
 * Builds WindowInsetsAnimation.Bounds from two Insets, passed as lower bound then upper bound.
 */
package app.bridge;

import android.graphics.Insets;
import android.view.WindowInsetsAnimation;

public final class WindowInsetsBoundsFactory {
    public static WindowInsetsAnimation.Bounds create(Insets insets, Insets insets2) {
        return new WindowInsetsAnimation.Bounds(insets, insets2);
    }
}
