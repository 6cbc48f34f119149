/*
 * Builds a BeginCreateCredentialRequest from a type, a query Bundle and a CallingAppInfo, passing
 * all three unchanged in that order.
 */
package app.bridge;

import android.os.Bundle;
import android.service.credentials.BeginCreateCredentialRequest;
import android.service.credentials.CallingAppInfo;

public final class CredentialRequestFactory {

    public static BeginCreateCredentialRequest create(String type, Bundle candidateQueryData, CallingAppInfo callingAppInfo) {
        return new BeginCreateCredentialRequest(type, candidateQueryData, callingAppInfo);
    }
}
