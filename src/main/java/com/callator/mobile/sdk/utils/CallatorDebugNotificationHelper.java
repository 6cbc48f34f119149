package com.callator.mobile.sdk.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.callator.mobile.sdk.activity.CallatorDebugActivity;
import com.callator.mobile.utils.ui.NotificationChannelHelper;

/** Posts the notification that opens the SDK's debug screen. */
public final class CallatorDebugNotificationHelper {

    private static final String CHANNEL_ID = "callator";

    private CallatorDebugNotificationHelper() {
    }

    public static void sendNotification(Context context, int id, String title, String text)
            throws PackageManagerHelper.ApplicationInfoNotAvailableException {
        // The channel is created before notify because, from Android 8 on, a notification on a
        // missing channel is not shown.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannelHelper.createChannel(CHANNEL_ID, manager, context.getResources());
        // NEW_TASK is needed because the activity may be started from a context that is not an
        // activity.
        Intent intent = new Intent(context, CallatorDebugActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The id doubles as the request code, so each notification gets its own PendingIntent.
        PendingIntent pending = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE);
        // The host application's icon is used, so this throws when the app info can't be read. The
        // channel exists by then, but nothing is posted.
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(PackageManagerHelper.getApplicationInfo(context).icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }
}
