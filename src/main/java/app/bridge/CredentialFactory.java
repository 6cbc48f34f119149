package app.bridge;

import android.credentials.Credential;
import android.os.Bundle;

/**
 * Constructs new instances of the android.credentials.Credential class.
 */
public final class CredentialFactory {

    /**
     * Creates a new Credential instance.
     */
    public static Credential create(String type, Bundle data) {
        // Type and data bundle are passed through as given, with no checks here.
        return new Credential(type, data);
    }
}
