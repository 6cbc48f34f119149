package net.solroza.dialogsc;

import android.app.Application;

import com.callator.mobile.sdk.CallatorService;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import net.solroza.dialogsc.access.AccessPackage;
import net.solroza.dialogsc.access.DbUtils;
import net.solroza.dialogsc.authorization.notification.AuthorizationNotificationPackage;

import java.util.Arrays;
import java.util.List;

/**
 * Lists the ReactPackages of every native module and opens the local store before any module
 * uses it.
 */
public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost reactNativeHost =
      new ReactNativeHost(this) {

        @Override
        protected List<ReactPackage> getPackages() {

          return Arrays.asList(
              new AccessPackage(),
              new AuthorizationNotificationPackage());
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {

    return reactNativeHost;
  }

  @Override
  public void onCreate() {

    super.onCreate();

    DbUtils.init(this);
    CallatorService.init(this);
  }
}
