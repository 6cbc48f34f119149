/*
 * Builds a platform GetCredentialException from a credential type and an error message, without
 * throwing it.
 */
package app.bridge;

public final class GetCredentialExceptions {

  public static android.credentials.GetCredentialException createGetException(
      String credentialType, String errorMessage) {
    return new android.credentials.GetCredentialException(credentialType, errorMessage);
  }
}
