/*
 * Starts a WebTriggerParams.Builder seeded with the trigger destination Uri; each call yields a
 * new builder.
 */
package app.bridge;

import android.adservices.measurement.WebTriggerParams;
import android.net.Uri;

public final class WebTriggerParamsBuilderFactory {

    /** Creates a new WebTriggerParams.Builder. */
    public static WebTriggerParams.Builder create(Uri triggerDestinationUrl) {
        return new WebTriggerParams.Builder(triggerDestinationUrl);
    }
}
