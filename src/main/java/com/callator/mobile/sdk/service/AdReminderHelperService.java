/*
 * Shows a reminder for one stored ad when woken by a reminder intent. onHandleIntent first decodes
 * an optional trigger context from the AD_TRIGGER_CONTEXT byte extra into a field, then, for
 * reminder actions, reads the campaign ID from the last path segment of the intent data and posts
 * the matching ad with that context. The wakeful intent is completed in a finally block so its
 * wake lock is released even if posting fails.
 */
package com.callator.mobile.sdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.callator.mobile.model.Ad;
import com.callator.mobile.sdk.service.ad.AdTriggerContext;
import com.callator.mobile.sdk.utils.PackageManagerHelper;
import com.callator.mobile.service.AdService;
import com.callator.mobile.utils.TriggerContextCodec;
import com.callator.mobile.utils.tracking.AdPostTracker;
import com.callator.mobile.utils.log.Logger;

/**
 * Intent service handling reminders for ad.
 */
public class AdReminderHelperService extends IntentService {

    private static final String LOG_TAG = "AdAlarmHelperService";

    private static final String LOG_TAG_ALT = "AdAlarmHelperService";

    /**
     * Action used for re-scheduling all ad alarms.
     */
    public final static String ACTION_RESCHEDULE_ALL = "com.callator.ACTION_RESCHEDULE_ALL";

    /**
     * The trigger was used to trigger reminder or null.
     */
    private AdTriggerContext triggerContext;

    /**
     * IntentService handles intents one at a time on its worker thread, so the triggerContext set
     * for one intent is used before the next intent replaces it.
     */
    public AdReminderHelperService() {
        super(LOG_TAG_ALT);
    }

    /**
     * Invoked by Android when called via Intent
     * @param intent
     */
    @Override
    protected void onHandleIntent(@Nullable final Intent intent) {
        if (intent != null) {

            final String action = intent.getAction();
            Logger.d(LOG_TAG,String.format("onHandleIntent: action=%s #adalr", action));

            {
                // here we might get context
                final byte[] triggerContextS = intent.getByteArrayExtra("AD_TRIGGER_CONTEXT");
                // Reset first so a context from an earlier intent is not reused when this one
                // carries none.
                triggerContext = null;
                if (triggerContextS != null) {
                    triggerContext = new AdTriggerContext(TriggerContextCodec.decode(triggerContextS));
                }
            }

            // Matched by suffix, so any action ending with this text shows a reminder.
            if (action.endsWith(".callator.ACTION_AD_REMINDER")) {
                try {
                    final Uri actionUri = intent.getData();
                    final String campaignIdString = actionUri.getLastPathSegment();
                    showReminder(campaignIdString);
                } finally {
                    WakefulBroadcastReceiver.completeWakefulIntent(intent);
                }
            }
        }
    }

    /**
     * A non-numeric ID is only logged, an unknown campaign is skipped, and missing application
     * info while posting is printed and dropped.
     */
    private void showReminder(@NonNull final String campaignIdString) {
        try {
            final long campaignId = Long.valueOf(campaignIdString);

            final AdService adService = new AdService(getApplicationContext());
            final Ad ad = adService.getAdByCampaignId(campaignId);
            if (ad != null) {
                try {
                    // The stored trigger context, or null, is passed on with the ad.
                    AdPostTracker.postAd(getApplicationContext(), ad, triggerContext, true);
                } catch (PackageManagerHelper.ApplicationInfoNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        } catch (NumberFormatException e) {
            Logger.d(LOG_TAG, String.format("%s #adalr",
                    String.format("Invalid action, can not parse campaign ID: %s", campaignIdString))
            );
            e.printStackTrace();
        }
    }

}
