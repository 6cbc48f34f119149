/*
 * Starts a CredentialOption.Builder from a type and two bundles, which are passed straight to the
 * platform constructor.
 */
package app.bridge;

public final class CredentialOptions {

  public static android.credentials.CredentialOption.Builder newBuilder(
      String type, android.os.Bundle requestData, android.os.Bundle candidateQueryData) {
    return new android.credentials.CredentialOption.Builder(type, requestData, candidateQueryData);
  }
}
