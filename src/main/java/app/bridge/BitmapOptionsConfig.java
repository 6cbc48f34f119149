/*
 * Sets the outConfig field of the given BitmapFactory.Options to the supplied config.
 */
package app.bridge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapOptionsConfig {
    public static void setOutConfig(BitmapFactory.Options options, Bitmap.Config config) {
        options.outConfig = config;
    }
}
