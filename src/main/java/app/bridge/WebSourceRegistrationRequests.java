/*
 * Starts a WebSourceRegistrationRequest.Builder from a list of web source parameters and a
 * top-origin Uri.
 */
package app.bridge;

public final class WebSourceRegistrationRequests {

    /** Constructs a new WebSourceRegistrationRequest.Builder. */
    public static android.adservices.measurement.WebSourceRegistrationRequest.Builder newBuilder(
            java.util.List<android.adservices.measurement.WebSourceParams> sourceParamsList,
            android.net.Uri topOriginUri) {
        // Both arguments go to the platform constructor as given, with no copying or checks done
        // here.
        return new android.adservices.measurement.WebSourceRegistrationRequest.Builder(
                sourceParamsList, topOriginUri);
    }
}
