package net.solroza.dialogsc.authorization.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.facebook.react.ReactNativeHost;

import net.solroza.dialogsc.AppStart;
import net.solroza.dialogsc.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The notification is checked as posted in NotificationManager, not only through the call's
 * answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationNotificationTest {

  @Test
  public void showPostsTheNotificationThatOpensTheAppAndHideRemovesIt() {
    ReactNativeHost host = AppStart.launch();

    assertEquals("resolve[notification display success]",
        AppStart.call(host, "AuthorizationNotification", "showNotification").answers().get(0));
    // Exactly one notification, so a second show or a leftover from launch would fail here.
    assertEquals(1, AppStart.notifications().size());
    Notification shown = AppStart.notifications().get(0);
    assertEquals("Authorization process",
        shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    // Tapping it opens MainActivity: the PendingIntent's saved intent targets that class.
    assertEquals(MainActivity.class.getName(),
        shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

    assertEquals("resolve[notification hide success]",
        AppStart.call(host, "AuthorizationNotification", "hideNotification").answers().get(0));
    // After hide nothing is left posted.
    assertTrue(AppStart.notifications().isEmpty());
  }
}
