/*
 * Returns a new, empty ResourcesLoader, built with no arguments, on each call.
 */
package app.bridge;

import android.content.res.loader.ResourcesLoader;

public final class ResourcesLoaderFactory {
    public static ResourcesLoader create() {
        return new ResourcesLoader();
    }
}
