package app.bridge;

import android.credentials.CreateCredentialRequest;
import android.os.Bundle;

public final class CreateCredentialRequestFactory {
    /**
     * Type string and both bundles pass to the builder unchanged, in that order.
     */
    public static CreateCredentialRequest.Builder create(String str, Bundle bundle, Bundle bundle2) {
        return new CreateCredentialRequest.Builder(str, bundle, bundle2);
    }
}
