package com.el173.rnsmooch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.react.ReactNativeHost;

import io.smooch.core.Smooch;
import io.smooch.core.User;
import io.smooch.ui.ConversationActivity;

import net.solroza.dialogsc.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReactNativeSmoochTest {

  private ReactNativeHost host;

  @Before
  public void startAppAndLogIn() {
    host = AppStart.launch();
    // Every test starts with a user logged in; a successful login resolves with null.
    assertEquals("resolve[null]", answer("login", "ann", "aGVhZA.cGF5bG9hZA.c2ln"));
  }

  private String answer(String method, Object... args) {
    // Returns the first answer the module gave its promise, such as "resolve[2]" or "reject[400,
    // no user id]".
    return AppStart.call(host, "SmoochManager", method, args).answers().get(0);
  }

  /** Plays Android's part for the activity that the module asked to start. */
  private ConversationActivity startedScreen() {
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(ConversationActivity.class.getName(), started.getComponent().getClassName());
    // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context, so
    // the module must set it.
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    return Robolectric.buildActivity(ConversationActivity.class, started).setup().get();
  }

  @Test
  public void showOpensTheConversationScreenAndCloseClosesIt() {
    AppStart.call(host, "SmoochManager", "show");
    ConversationActivity screen = startedScreen();

    AppStart.call(host, "SmoochManager", "close");
    assertTrue(screen.isFinishing());
  }

  @Test
  public void loginRejectsWithTheSdkError() {
    assertEquals("ann", User.getCurrentUser().getUserId());
    // A failed login, from a bad token or an empty user id, keeps the user already logged in.
    assertEquals("reject[401, invalid jwt]", answer("login", "bob", "not-a-jwt"));
    assertEquals("reject[400, no user id]", answer("login", "", "aGVhZA.cGF5bG9hZA.c2ln"));
    assertEquals("ann", User.getCurrentUser().getUserId());
  }

  @Test
  public void logoutResolvesAndThenRejectsWhenNoUserIsLoggedIn() {
    assertEquals("resolve[null]", answer("logout"));
    assertEquals(null, User.getCurrentUser().getUserId());
    // With no user logged in, a second logout rejects with 400.
    assertEquals("reject[400, no user is logged in]", answer("logout"));
  }

  @Test
  public void unreadCountComesFromTheConversation() {
    assertEquals("resolve[0]", answer("getUnreadCount")); // no conversation yet
    Smooch.loadConversation("c1", response -> { });
    Smooch.getConversation().messageReceived();
    Smooch.getConversation().messageReceived();
    assertEquals("resolve[2]", answer("getUnreadCount"));
  }

  @Test
  public void userSettersReachTheCurrentUserAndOnlyPlainPropertiesAreKept() {
    AppStart.call(host, "SmoochManager", "setEmail", "ann@example.org");
    AppStart.call(host, "SmoochManager", "setFirstName", "Ann");
    AppStart.call(host, "SmoochManager", "setLastName", "Lee");
    // Properties merge across calls and a later value replaces an earlier one (plan). Null and
    // nested object values are dropped, and numbers come back as doubles, so age 3 reads 3.0.
    AppStart.call(host, "SmoochManager", "setUserProperties", "{\"plan\":\"gold\",\"age\":3}");
    AppStart.call(host, "SmoochManager", "setUserProperties",
        "{\"vip\":true,\"plan\":\"silver\",\"gone\":null,\"address\":{\"city\":\"Kandy\"}}");

    User user = User.getCurrentUser();
    assertEquals("ann@example.org", user.getEmail());
    assertEquals("Ann", user.getFirstName());
    assertEquals("Lee", user.getLastName());
    Map<String, Object> expected = new HashMap<>();
    expected.put("plan", "silver");
    expected.put("age", 3.0);
    expected.put("vip", true);
    assertEquals(expected, user.getProperties());
  }
}
