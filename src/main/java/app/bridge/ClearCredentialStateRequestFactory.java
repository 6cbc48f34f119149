/*
 * Wraps a Bundle in a new ClearCredentialStateRequest, building a new object per call.
 */
package app.bridge;

import android.credentials.ClearCredentialStateRequest;
import android.os.Bundle;

public final class ClearCredentialStateRequestFactory {
    /**
     * Creates a new ClearCredentialStateRequest.
     */
    public static ClearCredentialStateRequest create(Bundle requestData) {
        // The bundle goes straight to the constructor.
        return new ClearCredentialStateRequest(requestData);
    }
}
