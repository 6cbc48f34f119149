/*
 * Static call to the BeginGetCredentialOption constructor; id, type and data pass through in that
 * order.
 */
package app.bridge;

import android.os.Bundle;
import android.service.credentials.BeginGetCredentialOption;

/**
 * Factory for BeginGetCredentialOption
 */
public final class CredentialOptionFactory {
    public static BeginGetCredentialOption createBeginGetCredentialOption(String id, String type, Bundle data) {
        return new BeginGetCredentialOption(id, type, data);
    }
}
