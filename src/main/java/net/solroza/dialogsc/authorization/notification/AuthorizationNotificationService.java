/*
 * Foreground service whose only job is to show one fixed notification while it runs. onCreate
 * registers the channel on Android 8.0 and later, onStartCommand builds the notification and
 * promotes the service to the foreground with it, and onDestroy removes it. Tapping the
 * notification opens MainActivity. Binding returns null, and START_NOT_STICKY keeps the system
 * from restarting the service after it is killed.
 */
package net.solroza.dialogsc.authorization.notification;

import app.bridge.NotificationBuilderFactory;
import bridge.NotificationBuilderSetup;
import app.bridge.NotificationChannelFactory;
import bridge.NotificationChannelSetup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import net.solroza.dialogsc.MainActivity;
import net.solroza.dialogsc.R;

public class AuthorizationNotificationService extends Service {

  /**
   * Used both as the foreground notification id and, as text, as the channel id, so repeated
   * starts replace the same notification rather than adding another.
   */
  private static final int NOTIFICATION_ID = 1029384756;

  public static final String CHANNEL_NAME = "rnappauth.notification.channel";

  public String channelDescription = "Authorization process of MyDialog app";

  /**
   * Evaluates to "1029384756"; createNotificationChannel and both builders must use this same id.
   */
  public String channelId = String.valueOf(NOTIFICATION_ID);

  public String notificationTitle = "My dialog app notification";

  public String notificationText = "Authorization process";

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {

    super.onCreate();

    createNotificationChannel();
  }

  @Override
  public void onDestroy() {

    super.onDestroy();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

      // STOP_FOREGROUND_REMOVE exists only from API 24; on older versions the notification
      // disappears when the service stops.
      stopForeground(STOP_FOREGROUND_REMOVE);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    Notification notification = buildNotification();

    // After startForegroundService this call must come within a few seconds, or the system stops
    // the app.
    startForeground(NOTIFICATION_ID, notification);

    /*
     * Notification will not recreate.
     */
    return START_NOT_STICKY;
  }

  public final void createNotificationChannel() {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

      // High importance lets the notification appear as a heads-up; once a channel exists,
      // creating it again can update its name and description but not its importance.
      int importance = NotificationManager.IMPORTANCE_HIGH;

      NotificationChannelSetup.prepare();

      NotificationChannel channel =
          NotificationChannelFactory.createNotificationChannel(channelId, CHANNEL_NAME, importance);

      channel.setDescription(channelDescription);

      NotificationManager notificationManager = getSystemService(NotificationManager.class);

      notificationManager.createNotificationChannel(channel);
    }
  }

  public final Notification buildNotification() {

    Intent notificationIntent = new Intent(this, MainActivity.class);

    // FLAG_IMMUTABLE is required for apps targeting Android 12 and later, and the intent is never
    // modified afterwards.
    final int intentFlags = PendingIntent.FLAG_IMMUTABLE;

    // Request code 0 with the same intent means each build reuses one PendingIntent.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, intentFlags);

    Notification notification;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

      NotificationBuilderSetup.prepare();

      notification =
          NotificationBuilderFactory.create(this, channelId)
              .setSmallIcon(R.mipmap.notification_icon)
              .setContentTitle(notificationTitle)
              .setContentText(notificationText)
              .setContentIntent(pendingIntent)
              .build();

    } else {

      // Before Android 8.0 channels do not exist, so PRIORITY_HIGH takes the place of the
      // channel's importance and the channel id is ignored.
      notification =
          new NotificationCompat.Builder(this, channelId)
              .setSmallIcon(R.mipmap.notification_icon)
              .setContentTitle(notificationTitle)
              .setContentText(notificationText)
              .setPriority(NotificationCompat.PRIORITY_HIGH)
              .setContentIntent(pendingIntent)
              .build();
    }

    return notification;
  }
}
