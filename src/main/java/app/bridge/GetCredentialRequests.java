/*
 * Starts a GetCredentialRequest.Builder seeded with the given options bundle, using the platform
 * constructor.
 */
package app.bridge;

public final class GetCredentialRequests {

  public static android.credentials.GetCredentialRequest.Builder newBuilder(
      android.os.Bundle options) {
    return new android.credentials.GetCredentialRequest.Builder(options);
  }
}
