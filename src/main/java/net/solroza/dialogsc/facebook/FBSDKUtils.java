/*
 * Exposes a React Native bridge module named FBSDKUtils. Its single JavaScript-callable method,
 * fdald, passes the caller's promise to a FacebookUtils helper built with the same context, which
 * fetches deferred app link data.
 */
package net.solroza.dialogsc.facebook;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nonnull;

class FBSDKUtils extends ReactContextBaseJavaModule {

    private FacebookUtils fbUtils;

    public FBSDKUtils(@Nonnull ReactApplicationContext reactContext){
        super(reactContext);
        fbUtils = new FacebookUtils(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return "FBSDKUtils";
    }

    @ReactMethod
    public void fdald(Promise promise){
        fbUtils.fetchAppLinkData(promise);
    }
}
