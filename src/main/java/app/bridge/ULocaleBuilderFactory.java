/*
 * Returns a fresh, unconfigured ICU ULocale.Builder on each call.
 */
package app.bridge;

import android.icu.util.ULocale;

public final class ULocaleBuilderFactory {
    public static ULocale.Builder create() {
        return new ULocale.Builder();
    }
}
