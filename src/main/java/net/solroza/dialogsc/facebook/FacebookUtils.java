/*
 * Fetches deferred app link data through the Facebook SDK and settles a React Native promise in
 * the SDK's completion callback, so the bridge module can return the result to JavaScript
 * asynchronously.
 */
package net.solroza.dialogsc.facebook;

import com.facebook.applinks.AppLinkData;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

class FacebookUtils {

    public final ReactApplicationContext context;

    public FacebookUtils(ReactApplicationContext context) {
        this.context = context;
    }

    public void fetchAppLinkData(final Promise promise) {
        AppLinkData.fetchDeferredAppLinkData(
                context,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        try {
                            if (appLinkData != null) {
                                // Resolves with the target URI as a string; a null appLinkData,
                                // meaning no deferred link was found, resolves with null rather
                                // than rejecting.
                                promise.resolve(appLinkData.getTargetUri().toString());
                            } else {
                                promise.resolve(null);
                            }
                        } catch (Exception e) {
                            // Any exception in the handler, for example a null target URI making
                            // toString throw, rejects the promise with the exception text
                            // appended.
                            promise.reject("FBSDK DIFDL :: appLinkData not found - " + e);
                        }
                    }
                });
    }
}
