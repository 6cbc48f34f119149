/*
 * Casts any object to ImageDecoder.OnHeaderDecodedListener: a non-listener argument throws
 * ClassCastException, and null passes through.
 */
package app.bridge;

public final class HeaderListeners {

  public static android.graphics.ImageDecoder.OnHeaderDecodedListener toHeaderListener(
      Object listener) {
    return (android.graphics.ImageDecoder.OnHeaderDecodedListener) listener;
  }
}
