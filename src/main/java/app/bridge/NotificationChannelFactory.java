package app.bridge;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {
    /**
     * Arguments pass unchanged to the platform constructor: id, name, importance.
     */
    public static NotificationChannel createNotificationChannel(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }
}
