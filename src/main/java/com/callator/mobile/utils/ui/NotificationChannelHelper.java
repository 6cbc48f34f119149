package com.callator.mobile.utils.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.res.Resources;

import com.callator.sdk.R;

/** The SDK's notification channels: ads, and the quiet low-priority one (LSF). */
public final class NotificationChannelHelper {

    private NotificationChannelHelper() {
    }

    /**
     * Creating a channel with an id that already exists only updates its name.
     */
    public static void createChannel(String id, NotificationManager manager, Resources res) {
        // High importance lets an ad notification make a sound and peek onto the screen.
        manager.createNotificationChannel(new NotificationChannel(id,
                res.getString(R.string.callator_notification_channel), NotificationManager.IMPORTANCE_HIGH));
    }

    public static void createLsfChannel(String id, NotificationManager manager, Resources res) {
        NotificationChannel channel = new NotificationChannel(id,
                res.getString(R.string.callator_notification_channel), NotificationManager.IMPORTANCE_MIN);
        // It shows no launcher badge either.
        channel.setShowBadge(false);
        manager.createNotificationChannel(channel);
    }

    public static void deleteChannel(String id, NotificationManager manager) {
        manager.deleteNotificationChannel(id);
    }
}
