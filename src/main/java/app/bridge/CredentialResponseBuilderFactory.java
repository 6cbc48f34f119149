/*
 * Returns a new, empty BeginCreateCredentialResponse.Builder from its no-argument constructor on
 * each call.
 */
package app.bridge;

import android.service.credentials.BeginCreateCredentialResponse;

public final class CredentialResponseBuilderFactory {
    public static BeginCreateCredentialResponse.Builder create() {
        return new BeginCreateCredentialResponse.Builder();
    }
}
