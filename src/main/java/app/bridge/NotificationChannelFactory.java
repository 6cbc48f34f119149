/*
 * Creates a NotificationChannel from an id, a display name and an importance level.
 */
package app.bridge;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
