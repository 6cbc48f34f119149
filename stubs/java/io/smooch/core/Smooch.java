// Stand-in for the Smooch chat SDK's entry point (the chat service can't be had here): login,
// logout and the conversations, kept locally and answered through the callbacks at once.
package io.smooch.core;

import java.util.HashMap;
import java.util.Map;

public final class Smooch {

  private static final Map<String, Conversation> conversations = new HashMap<>();
  private static Conversation conversation;

  private Smooch() {
  }

  /** The conversation loaded last, or null when none is. */
  public static Conversation getConversation() {
    return conversation;
  }

  /** Makes the conversation with this id the current one (a new one on first use). */
  public static void loadConversation(String conversationId, SmoochCallback callback) {
    if (conversationId == null || conversationId.isEmpty()) {
      callback.run(new SmoochCallback.Response(400, "no conversation id", null));
      return;
    }
    conversation = conversations.computeIfAbsent(conversationId, Conversation::new);
    callback.run(new SmoochCallback.Response(200, null, conversation));
  }

  /**
   * Logs the user in with a JWT (header.payload.signature); the local data of the previous user
   * is dropped.
   */
  public static void login(String userId, String jwt, SmoochCallback callback) {
    if (userId == null || userId.isEmpty()) {
      callback.run(new SmoochCallback.Response(400, "no user id", null));
      return;
    }
    // Only the JWT's three-part shape is checked here; the Smooch service also verifies its
    // signature.
    if (jwt == null || !jwt.matches("[\\w-]+\\.[\\w-]+\\.[\\w-]+")) {
      callback.run(new SmoochCallback.Response(401, "invalid jwt", null));
      return;
    }
    switchUser(new User(userId));
    callback.run(new SmoochCallback.Response(200, null, User.getCurrentUser()));
  }

  public static void logout(SmoochCallback callback) {
    if (User.getCurrentUser().getUserId() == null) {
      callback.run(new SmoochCallback.Response(400, "no user is logged in", null));
      return;
    }
    switchUser(new User(null));
    callback.run(new SmoochCallback.Response(200, null, null));
  }

  private static void switchUser(User user) {
    User.setCurrentUser(user);
    conversations.clear();
    conversation = null;
  }
}
