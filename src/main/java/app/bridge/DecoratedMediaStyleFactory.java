/*
 * Returns a fresh Notification.DecoratedMediaCustomViewStyle, built with its no-argument
 * constructor, on each call.
 */
package app.bridge;

import android.app.Notification;

public final class DecoratedMediaStyleFactory {
    public static Notification.DecoratedMediaCustomViewStyle create() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }
}
