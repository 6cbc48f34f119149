/*
 * Assigns the given ColorSpace to the outColorSpace field of a BitmapFactory.Options instance.
 */
package app.bridge;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

public final class ColorSpaceOptions {
    public static void setOutColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.outColorSpace = colorSpace;
    }
}
