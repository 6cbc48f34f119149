/*
 * Returns a new WindowInsets.Builder from its no-argument constructor on every call.
 */
package app.bridge;

import android.view.WindowInsets;

public final class WindowInsetsBuilderFactory {

    /**
     * Creates a new WindowInsets.Builder.
     */
    public static WindowInsets.Builder create() {
        return new WindowInsets.Builder();
    }
}
