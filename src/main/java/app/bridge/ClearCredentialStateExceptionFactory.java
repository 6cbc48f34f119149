/*
 * Builds a ClearCredentialStateException from a type string and a message, in that order.
 */
package app.bridge;

import android.credentials.ClearCredentialStateException;

public final class ClearCredentialStateExceptionFactory {
    public static ClearCredentialStateException create(String type, String message) {
        return new ClearCredentialStateException(type, message);
    }
}
