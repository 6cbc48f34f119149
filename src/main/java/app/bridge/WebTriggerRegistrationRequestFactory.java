/*
 * Starts a WebTriggerRegistrationRequest.Builder from a raw list of trigger params and a
 * destination Uri, passing both unchanged.
 */
package app.bridge;

import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.net.Uri;

import java.util.List;

public final class WebTriggerRegistrationRequestFactory {

    public static WebTriggerRegistrationRequest.Builder create(List webTriggerParams, Uri destination) {
        return new WebTriggerRegistrationRequest.Builder(webTriggerParams, destination);
    }
}
