/*
 * Returns a new AdData.Builder from its no-argument constructor on every call.
 */
package app.bridge;

import android.adservices.common.AdData;

public final class AdDataBuilderFactory {

    public static AdData.Builder create() {
        return new AdData.Builder();
    }
}
