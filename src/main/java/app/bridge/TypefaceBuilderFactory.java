/*
 * Starts a Typeface.Builder that reads the font at the given path through the AssetManager.
 */
package app.bridge;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public final class TypefaceBuilderFactory {
    public static Typeface.Builder create(AssetManager assetManager, String path) {
        return new Typeface.Builder(assetManager, path);
    }
}
