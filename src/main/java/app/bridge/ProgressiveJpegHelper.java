/*
 * Gives a fixed read size of 100 for any progressive JPEG config and request; neither argument is
 * read.
 */
package app.bridge;

import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;
import com.facebook.imagepipeline.request.ImageRequest;

public final class ProgressiveJpegHelper {
    public static long getReadSize(ProgressiveJpegConfig config, ImageRequest request) {
        return 100L;
    }
}
