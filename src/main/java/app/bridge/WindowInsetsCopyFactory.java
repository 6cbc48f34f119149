package app.bridge;

import android.view.WindowInsets;

/**
 * Starts a WindowInsets.Builder from the values of an existing insets object.
 */
public final class WindowInsetsCopyFactory {

    /** Creates a new WindowInsets.Builder from a source WindowInsets. */
    public static WindowInsets.Builder create(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }
}
