/*
 * Creates a platform NotificationChannelGroup from an id and display name, with no further
 * configuration.
 */
package app.bridge;

import android.app.NotificationChannelGroup;

/**
 * Factory for NotificationChannelGroup
 */
public final class NotificationChannelGroupFactory {
    public static NotificationChannelGroup createNotificationChannelGroup(String id, CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }
}
