/*
 * Exposes the Smooch chat SDK to React Native JavaScript as a native module: each @ReactMethod
 * forwards to Smooch, its conversation screen or the current user, and login and logout hand their
 * Promise to a callback object.
 */
package com.el173.rnsmooch;

import android.content.Intent;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import io.smooch.core.Conversation;
import io.smooch.core.Smooch;
import io.smooch.core.User;
import io.smooch.ui.ConversationActivity;

import java.util.HashMap;
import java.util.Map;

public class ReactNativeSmooch extends ReactContextBaseJavaModule {
  public ReactNativeSmooch(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    // JavaScript reaches this module under this name.
    return "SmoochManager";
  }

  /**
   * Copies only boolean, number and string entries; null, map and array values are skipped, and
   * every number becomes a Double, so 3 arrives as 3.0.
   */
  private Map<String, Object> getUserProperties(ReadableMap userProperties) {
    ReadableMapKeySetIterator iterator = userProperties.keySetIterator();
    Map<String, Object> result = new HashMap<>();
    while (iterator.hasNextKey()) {
      String key = iterator.nextKey();

      ReadableType type = userProperties.getType(key);

      if (type == ReadableType.Boolean) {
        result.put(key, userProperties.getBoolean(key));
      } else if (type == ReadableType.Number) {
        result.put(key, userProperties.getDouble(key));
      } else if(type == ReadableType.String) {
        result.put(key, userProperties.getString(key));
      }
    }
    return result;
  }

  @ReactMethod
  public void show() {
    // The new-task flag is needed because the activity is started from the application context
    // rather than from an activity.
    ConversationActivity.show(getReactApplicationContext(), Intent.FLAG_ACTIVITY_NEW_TASK);
  }

  @ReactMethod
  public void close() {
    ConversationActivity.close();
  }

  @ReactMethod
  public void login(String userId, String jwt, Promise promise) {
    // The callback receives this module and the promise; settling the promise is left to it.
    LoginCallback callback = new LoginCallback(this, promise);
    Smooch.login(userId, jwt, callback);
  }

  @ReactMethod
  public void logout(Promise promise) {
    LogoutCallback callback = new LogoutCallback(this, promise);
    Smooch.logout(callback);
  }

  @ReactMethod
  public void getUnreadCount(Promise promise) {
    // Resolves at once from the current conversation; resolves 0 if no conversation exists
    // yet.
    Conversation conversation = Smooch.getConversation();
    promise.resolve(conversation != null ? conversation.getUnreadCount() : 0);
  }

  @ReactMethod
  public void setUserProperties(ReadableMap userProperties) {
    // The JavaScript map is converted first, dropping unsupported value types.
    User.getCurrentUser().addProperties(getUserProperties(userProperties));
  }

  @ReactMethod
  public void setEmail(String email) {
    // Each setter changes the user Smooch currently holds; nothing is returned to JavaScript.
    User.getCurrentUser().setEmail(email);
  }

  @ReactMethod
  public void setFirstName(String firstName) {
    User.getCurrentUser().setFirstName(firstName);
  }

  @ReactMethod
  public void setLastName(String lastName) {
    User.getCurrentUser().setLastName(lastName);
  }
}
