/*
 * Both methods take an AnimationListener and drop it: setListener calls addListener, whose body is
 * empty.
 */
package app.bridge;

import com.facebook.fresco.animation.drawable.AnimationListener;

public final class AnimationListenerHelper {
    public static void addListener(AnimationListener listener) {
    }

    public static void setListener(AnimationListener listener) {
        addListener(listener);
    }
}
