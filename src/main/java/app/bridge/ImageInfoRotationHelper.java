/*
 * Returns 0 for every ImageInfo passed, without reading it.
 */
package app.bridge;

import com.facebook.imagepipeline.image.ImageInfo;

public final class ImageInfoRotationHelper {
    public static int getRotationDegrees(ImageInfo imageInfo) {
        return 0;
    }
}
