/*
 * Offers fourteen static ImageListener callbacks in two groups of seven. The first group holds the
 * bodies, all empty. Each method in the second group passes its arguments unchanged to one
 * first-group method, so every path ends in an empty body, and the listener passed in is never
 * called.
 */
package app.bridge;

import android.graphics.drawable.Drawable;

import com.facebook.fresco.vito.listener.ImageListener;
import com.facebook.imagepipeline.image.ImageInfo;

import org.jetbrains.annotations.Nullable;

/**
 * No-op defaults for ImageListener callbacks; the second group forwards to the first.
 */
public final class ImageListenerHelper {
    /**
     * The body is empty, so any listener, null included, and null drawable or throwable values are
     * accepted without error.
     */
    public static void notifyFailedWithDrawable(ImageListener listener, long id, @Nullable Drawable drawable, @Nullable Throwable throwable) {
    }

    public static void notifyIntermediateImage(ImageListener listener, long id, int age, @Nullable ImageInfo info, @Nullable Drawable drawable) {
    }

    public static void notifyErrorWithThrowable(ImageListener listener, long id, @Nullable Throwable throwable) {
    }

    public static void notifyFinalImageInfo(ImageListener listener, long id, @Nullable ImageInfo info) {
    }

    public static void notifyDrawableSet(ImageListener listener, long id, @Nullable Drawable drawable) {
    }

    /**
     * For this pair the shorter name holds the empty body and notifyReleasedWithId forwards to it,
     * the reverse of how the other pairs are named.
     */
    public static void notifyReleased(ImageListener listener, long id) {
    }

    public static void notifyCustomEvent(ImageListener listener, long id, @Nullable Object event) {
    }
    /**
     * Keeps the drawable-then-throwable order that notifyFailedWithDrawable expects.
     */
    public static void notifyFailed(ImageListener listener, long id, Drawable drawable, Throwable throwable) {
        notifyFailedWithDrawable(listener, id, drawable, throwable);
    }

    /**
     * age is passed on as given, with no range check.
     */
    public static void notifyIntermediate(ImageListener listener, long id, int age, ImageInfo info, Drawable drawable) {
        notifyIntermediateImage(listener, id, age, info, drawable);
    }

    public static void notifyError(ImageListener listener, long id, Throwable throwable) {
        notifyErrorWithThrowable(listener, id, throwable);
    }

    public static void notifyFinal(ImageListener listener, long id, ImageInfo info) {
        notifyFinalImageInfo(listener, id, info);
    }

    public static void notifyDrawable(ImageListener listener, long id, Drawable drawable) {
        notifyDrawableSet(listener, id, drawable);
    }

    public static void notifyReleasedWithId(ImageListener listener, long id) {
        notifyReleased(listener, id);
    }

    public static void notifyCustom(ImageListener listener, long id, Object event) {
        notifyCustomEvent(listener, id, event);
    }
}
