/*
 * Builds a platform CreateCredentialException from a type and a message, without throwing it.
 */
package app.bridge;

public final class CreateCredentialExceptions {

  public static android.credentials.CreateCredentialException createException(
      String type, String message) {
    return new android.credentials.CreateCredentialException(type, message);
  }
}
