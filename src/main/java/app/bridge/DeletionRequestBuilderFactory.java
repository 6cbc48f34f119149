/*
 * Returns a new DeletionRequest.Builder from its no-argument constructor on every call.
 */
package app.bridge;

import android.adservices.measurement.DeletionRequest;

public final class DeletionRequestBuilderFactory {

    public static DeletionRequest.Builder create() {
        return new DeletionRequest.Builder();
    }
}
