package com.callator.mobile.utils.tracking;

import android.content.Context;
import android.os.Bundle;

import com.callator.mobile.model.Ad;
import com.callator.mobile.sdk.service.ad.AdTriggerContext;
import com.callator.mobile.sdk.utils.PackageManagerHelper;
import com.callator.mobile.utils.ui.NotificationUiHelper;

/** Posts ads whose display format is "notification" as notifications instead of screens. */
public final class AdPostTracker {

    private AdPostTracker() {
    }

    /**
     * Call this before posting: from Android 8 on, a notification needs its channel to exist.
     */
    public static void init(Context context) {
        NotificationUiHelper.initNotificationChannels(context);
    }

    /**
     * Only forwards the check.
     */
    public static boolean isNotificationFormat(String displayFormat) {
        return NotificationUiHelper.isNotificationSource(displayFormat);
    }

    /** Posts the ad that the AdActivity extras name, as a notification. */
    public static void track(Context context, Bundle extras) {
        NotificationUiHelper.showAdNotification(context, extras);
    }

    public static void showWrapperNotification(Context context, Ad ad, AdTriggerContext triggerContext)
            throws PackageManagerHelper.ApplicationInfoNotAvailableException {
        // Always posted with source MASTER_MASTER. Throws when the application info is not
        // available.
        NotificationUiHelper.postNotification(context, ad, triggerContext, NotificationUiHelper.NotificationSource.MASTER_MASTER);
    }

    public static void postAd(Context context, Ad ad, AdTriggerContext triggerContext, boolean useToast)
            throws PackageManagerHelper.ApplicationInfoNotAvailableException {
        // Posted with source REMINDER; useToast is passed on unchanged.
        NotificationUiHelper.postIntermediateNotification(context, ad, triggerContext, NotificationUiHelper.NotificationSource.REMINDER, useToast);
    }
}
