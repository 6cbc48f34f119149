// Stand-in for the Smooch chat SDK's Conversation: one chat with its count of unread messages.
package io.smooch.core;

public class Conversation {

  private final String id;
  private int unreadCount;

  Conversation(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public int getUnreadCount() {
    return unreadCount;
  }

  /** A message from the business arrived; it stays unread until the conversation screen shows. */
  public void messageReceived() {
    unreadCount++;
  }

  public void markAllAsRead() {
    unreadCount = 0;
  }
}
