/*
 * Creates a Notification.Builder bound to the given context and notification channel id.
 */
package app.bridge;

import android.app.Notification;
import android.content.Context;

public final class NotificationBuilderFactory {
    public static Notification.Builder create(final Context context, final String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
