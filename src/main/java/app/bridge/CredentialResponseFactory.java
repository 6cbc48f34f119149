/*
 * Builds a platform GetCredentialResponse around a single Credential, adding no checks of its own.
 */
package app.bridge;

import android.credentials.Credential;
import android.credentials.GetCredentialResponse;

/**
 * Factory for GetCredentialResponse
 */
public final class CredentialResponseFactory {
    public static GetCredentialResponse createGetCredentialResponse(Credential credential) {
        return new GetCredentialResponse(credential);
    }
}
