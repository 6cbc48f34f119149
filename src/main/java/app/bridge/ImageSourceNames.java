/*
 * Gives the fixed name "UriImageSource" for any UriImageSource, ignoring the argument;
 * defaultSourceName just calls sourceName.
 */
package app.bridge;

import com.facebook.fresco.vito.source.UriImageSource;

import org.jetbrains.annotations.NotNull;

public final class ImageSourceNames {
    @NotNull
    public static String sourceName(UriImageSource uriImageSource) {
        return "UriImageSource";
    }

    public static String defaultSourceName(UriImageSource uriImageSource) {
        return sourceName(uriImageSource);
    }
}
