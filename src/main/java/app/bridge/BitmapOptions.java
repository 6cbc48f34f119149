/*
 * Sets the preferred color space on decode options, changing the passed Options object in place.
 */
package app.bridge;

public final class BitmapOptions {

  public static void setColorSpace(android.graphics.BitmapFactory.Options options,
                                    android.graphics.ColorSpace colorSpace) {
    options.inPreferredColorSpace = colorSpace;
  }
}
