/*
 * Starts a CreateCredentialRequest.Builder from a type and two Bundles, passed to the constructor
 * in that order.
 */
package app.bridge;

import android.credentials.CreateCredentialRequest;
import android.os.Bundle;

public final class CreateCredentialRequestFactory {
    public static CreateCredentialRequest.Builder create(String type, Bundle bundle, Bundle bundle2) {
        return new CreateCredentialRequest.Builder(type, bundle, bundle2);
    }
}
