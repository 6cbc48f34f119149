package app.bridge;

import android.credentials.ClearCredentialStateException;

public final class ClearCredentialStateExceptionFactory {
    /**
     * Arguments pass unchanged to the platform exception constructor.
     */
    public static ClearCredentialStateException create(String str, String str2) {
        return new ClearCredentialStateException(str, str2);
    }
}
