/*
 * Gives JavaScript two promise-returning calls, under the name AuthorizationNotification, that
 * start or stop AuthorizationNotificationService. On Android 8.0 and later the service is started
 * with startForegroundService, which obliges it to call startForeground promptly, as its
 * onStartCommand does. Any exception becomes a promise rejection carrying the exception's text.
 */
package net.solroza.dialogsc.authorization.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class AuthorizationNotificationModule extends ReactContextBaseJavaModule {

  public AuthorizationNotificationModule(ReactApplicationContext reactContext) {

    super(reactContext);
  }

  @NonNull
  @Override
  public String getName() {

    return "AuthorizationNotification";
  }

  @ReactMethod
  public void hideNotification(Promise promise) {

    try {

      Context context = getReactApplicationContext();

      Intent serviceIntent = new Intent(context, AuthorizationNotificationService.class);

      // Stopping a service that is not running returns false without throwing, so the promise
      // still resolves.
      context.stopService(serviceIntent);

      promise.resolve("notification hide success");

    } catch (Exception e) {

      promise.reject(e.toString());
    }
  }

  @ReactMethod
  public void showNotification(Promise promise) {

    try {

      Context context = getReactApplicationContext();

      Intent serviceIntent = new Intent(context, AuthorizationNotificationService.class);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

        // Plain startService can be refused for background apps from Android 8.0 on, so the
        // foreground variant is used there.
        context.startForegroundService(serviceIntent);

      } else {

        context.startService(serviceIntent);
      }

      promise.resolve("notification display success");

    } catch (Exception e) {

      promise.reject(e.toString());
    }
  }
}
