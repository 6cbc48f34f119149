/*
 * Handles ad alarm work on a background job service: a reschedule-all action resets and then
 * re-registers all ad alarms, and a geofence action handles one ad whose campaign ID is the last
 * path segment of the intent data. For that ad, handleGeofenceAlarm checks validity, lets
 * scheduleAlarm run the ad through a single-ad filter before setting today's alarm, then either
 * reschedules it for tomorrow or cancels it. Geofence intents are completed in a finally block so
 * their wake lock is released even if handling throws.
 */
package com.callator.mobile.sdk.service;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.callator.mobile.model.Ad;
import com.callator.mobile.model.ad.trigger.AdTriggerType;
import com.callator.mobile.sdk.service.ad.AdTriggerContext;
import com.callator.mobile.service.AdDisplayHelper;
import com.callator.mobile.service.AdService;
import com.callator.mobile.service.CallatorJobIntentService;
import com.callator.mobile.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Intent service handling alarms for ad.
 * Depending on action can re-schedule all ad alarms or handle the geofence alarm of one ad.
 */
public class AdAlarmHelperService extends CallatorJobIntentService {

    private static final String LOG_TAG = "AdAlarmHelperService";

    private static final String LOG_TAG_ALT = "AdAlarmHelperService";

    /**
     * Action used for re-scheduling all ad alarms.
     */
    public final static String ACTION_RESCHEDULE_ALL = "com.callator.ACTION_RESCHEDULE_ALL";

    /**
     * Invoked by Android when called via Intent
     * @param intent
     */
    @Override
    public void onHandleWorkImpl(@Nullable final Intent intent) {
        // A null intent is ignored.
        if (intent != null) {

            final String action = intent.getAction();
            Logger.d(LOG_TAG,String.format("onHandleIntent: action=%s #adalr", action));

            if (ACTION_RESCHEDULE_ALL.equals(action)) {
                AdDisplayHelper.resetAlarms();
                AdDisplayHelper.rescheduleAlarms();
            } else if (action.endsWith(".callator.ACTION_GEOFENCE")) {
                try {
                    final Uri actionUri = intent.getData();
                    final String campaignIdString = actionUri.getLastPathSegment();
                    // For example, a data URI ending in the segment 12345 is handled as campaign
                    // 12345.
                    handleGeofenceAlarm(campaignIdString);
                } finally {
                    WakefulBroadcastReceiver.completeWakefulIntent(intent);
                }
            }
        }
    }

    /**
     * A non-numeric ID is only logged; a missing or invalid ad has its alarm cancelled.
     */
    private void handleGeofenceAlarm(@NonNull final String campaignIdString) {
        try {
            final long campaignId = Long.valueOf(campaignIdString);

            // get ad from storage
            final AdService adService = new AdService(getApplicationContext());
            final Ad ad = adService.getAdByCampaignId(campaignId);
            if (ad != null && AdDisplayHelper.isAdValid(ad)) {
                // Today's alarm depends on the filter, but the tomorrow decision below is made
                // whether or not it passed.
                scheduleAlarm(campaignId, adService, ad);

                // re-schedule this ad for tomorrow
                if (AdDisplayHelper.isValidTomorrow(ad)) {
                    Logger.d(LOG_TAG, String.format("%s #adalr",
                            String.format("Rescheduling alarm for ad for tomorrow: %d", campaignId))
                    );
                    AdDisplayHelper.rescheduleForTomorrow(ad, false);
                } else {
                    // ad is not valid tomorrow
                    Logger.d(LOG_TAG, String.format("%s #adalr",
                            String.format("Canceling alarm for ad that is not valid tomorrow: %d", campaignId))
                    );
                    AdDisplayHelper.cancelAlarm(campaignId);
                }
            } else {
                // cancel alarm
                Logger.d(LOG_TAG, String.format("%s #adalr",
                        String.format("Canceling alarm for invalid ad: %d", campaignId))
                );
                AdDisplayHelper.cancelAlarm(campaignId);
            }
        } catch (NumberFormatException e) {
            Logger.d(LOG_TAG, String.format("%s #adalr",
                    String.format("Invalid action, can not parse campaign ID: %s", campaignIdString))
            );
            e.printStackTrace();
        }
    }

    /**
     * Requests alarm to display an ad identified by its campaignId.
     */
    private void scheduleAlarm(final long campaignId, final AdService adService, final Ad ad) {

        // Read once so the flag mask and setAlarm use the same value.
        final boolean eocAllowed = AdDisplayHelper.isEocAllowed();

        // Starts at 0x82; when isEocAllowed is false, 0x10 is OR-ed in, giving 0x92.
        int ignoreFlags = 0x82;
        if (!eocAllowed) {
            ignoreFlags = ignoreFlags | 0x10;
        }

        // The alarm is set only if the ad survives filtering with trigger type 17 and these flags;
        // otherwise the result is only logged.
        if (passesFilter(ad, ignoreFlags, 17)) {
            // set alarm
            AdDisplayHelper.setAlarm(
                    campaignId, adService, ad, eocAllowed,
                    AdTriggerContext.valueOfShowAdAfterTimeOfDayEvent());
        } else {
            Logger.d(LOG_TAG, String.format("%s #adalr",
                    String.format("Ad did not pass filtering: %d (ignoreFlags: %d)", campaignId, ignoreFlags))
            );
        }
    }

    /**
     * Wraps the ad in a one-element list and reports whether findAdsFiltered keeps it, passing
     * null as its second argument.
     */
    private boolean passesFilter(Ad ad, int ignoreFlags, int triggerType) {
        final AdService adService = new AdService(this);
        List<Ad> toDisplay = new ArrayList<Ad>();
        toDisplay.add(ad);
        return adService.findAdsFiltered(new AdTriggerType(triggerType), null, toDisplay, ignoreFlags).size() > 0;
    }

}
