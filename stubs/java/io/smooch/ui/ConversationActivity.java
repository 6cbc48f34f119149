// Stand-in for the Smooch UI SDK's conversation screen: show opens it, close finishes the one
// showing, and showing marks the current conversation read.
package io.smooch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.smooch.core.Conversation;
import io.smooch.core.Smooch;

public class ConversationActivity extends Activity {

  private static ConversationActivity showing;

  public static void show(Context context, int flags) {
    context.startActivity(new Intent(context, ConversationActivity.class).addFlags(flags));
  }

  public static void close() {
    if (showing != null) {
      showing.finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    showing = this;
  }

  @Override
  protected void onResume() {
    super.onResume();
    Conversation conversation = Smooch.getConversation();
    if (conversation != null) {
      conversation.markAllAsRead();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (showing == this) {
      showing = null;
    }
  }
}
