package net.solroza.dialogsc;

import android.app.Application;

import com.callator.mobile.sdk.CallatorService;
import com.el173.rnsmooch.ReactNativeSmoochPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import net.solroza.dialogsc.access.AccessPackage;
import net.solroza.dialogsc.access.DbUtils;
import net.solroza.dialogsc.authorization.notification.AuthorizationNotificationPackage;
import net.solroza.dialogsc.facebook.FacebookUtilsPackage;
import net.solroza.dialogsc.utils.NativeUtilsPackage;
import net.solroza.reactnative.imageuploader.RNReactNativeImageuploaderPackage;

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

          // Every native module the JavaScript calls must come from a package listed here; a
          // package left out leaves its module missing on that side.
          return Arrays.asList(
              new AccessPackage(),
              new AuthorizationNotificationPackage(),
              new ReactNativeSmoochPackage(),
              new RNReactNativeImageuploaderPackage(),
              new NativeUtilsPackage(),
              new FacebookUtilsPackage());
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {

    return reactNativeHost;
  }

  @Override
  public void onCreate() {

    super.onCreate();

    // The store opens first, ahead of the SDK and of any native module, as the class comment
    // requires.
    DbUtils.init(this);
    CallatorService.init(this);
  }
}
