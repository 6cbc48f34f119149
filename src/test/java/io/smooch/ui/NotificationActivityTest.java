package io.smooch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import io.smooch.core.Smooch;

import net.solroza.dialogsc.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @Before
  public void startApp() {
    AppStart.launch();
  }

  /** Opens NotificationActivity with the intent of a chat notification for the conversation. */
  private ActivityController<NotificationActivity> openNotification(String conversationId) {
    // The conversation id is put under the key from the string resource, the same key the opened
    // screen's intent carries.
    Intent intent = new Intent(context, NotificationActivity.class).putExtra(
        context.getString(R.string.Smooch_settings_conversationIdKey), conversationId);
    return Robolectric.buildActivity(NotificationActivity.class, intent).setup();
  }

  @Test
  public void loadsTheNotifiedConversationThenOpensItsScreen() {
    NotificationActivity activity = openNotification("c7").get();

    // The activity loads the notified conversation before it opens the screen.
    assertEquals("c7", Smooch.getConversation().getId());
    assertTrue(NotificationActivity.isRunning("c7"));
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
    // The screen is opened with the notification action, not as a plain launch.
    assertEquals(context.getString(R.string.Smooch_settings_notificationIntent), opened.getAction());
    assertEquals("c7", opened.getStringExtra(
        context.getString(R.string.Smooch_settings_conversationIdKey)));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void aScreenShowingAnotherConversationIsClosedFirst() {
    Smooch.loadConversation("c1", response -> { });
    ConversationActivity screen = Robolectric.buildActivity(ConversationActivity.class).setup().get();

    // A notification for the conversation already on screen leaves that screen open. A different
    // conversation closes it first.
    openNotification("c1");
    assertFalse(screen.isFinishing());
    openNotification("c2");
    assertTrue(screen.isFinishing());
  }
}
