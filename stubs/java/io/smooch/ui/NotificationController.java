// Stand-in for the Smooch UI SDK's NotificationController: the intent that opens a conversation.
package io.smooch.ui;

import android.content.Context;
import android.content.Intent;

public final class NotificationController {

  private NotificationController() {
  }

  public static Intent loadActivityIntent(
      Context context, String conversationId, String action, Class<?> activity) {
    return new Intent(context, activity)
        .setAction(action)
        .putExtra(context.getString(R.string.Smooch_settings_conversationIdKey), conversationId);
  }
}
