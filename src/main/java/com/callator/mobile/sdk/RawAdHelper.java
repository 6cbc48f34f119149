package com.callator.mobile.sdk;

import android.content.Context;
import android.os.Bundle;

import com.callator.mobile.sdk.exception.TerminatedException;
import com.callator.mobile.utils.log.Logger;

/** Reports what happens to an ad shown outside the SDK's screens (a notification) to its life cycle. */
public final class RawAdHelper {

    private RawAdHelper() {
    }

    /**
     * Only the displayed report lets the caller say whether an activity is running. Clicks and
     * closes always pass false.
     */
    public static Bundle reportAdDisplayed(Context context, Bundle stateBundle, boolean isActivityRunning) {
        return report(context, stateBundle, CallatorService.AdLifecycle.DISPLAYED, isActivityRunning);
    }

    static Bundle report(Context context, Bundle stateBundle, CallatorService.AdLifecycle lifecycle, boolean isActivityRunning) {
        // The stage is written into the caller's bundle, which is changed in place and then passed
        // on.
        stateBundle.putString(CallatorService.adLifecycleKey, lifecycle.name());
        try {
            return CallatorService.adLifeCycle(context, stateBundle, isActivityRunning);
        } catch (TerminatedException e) {
            Logger.logException(e);
            return stateBundle;
        }
    }

    /** The user tapped the ad's notification: the ad's main resource counts as clicked. */
    public static Bundle reportAdClicked(Context context, Bundle stateBundle) {
        stateBundle.putString(CallatorService.clickedResourceKey, "images_SINGLE");
        // Passes false, as a notification tap happens with no SDK screen showing the ad.
        return report(context, stateBundle, CallatorService.AdLifecycle.CLICKED_BY_USER, false);
    }

    public static Bundle reportAdClosed(Context context, Bundle stateBundle) {
        return report(context, stateBundle, CallatorService.AdLifecycle.CLOSED, false);
    }
}
