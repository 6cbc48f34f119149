/*
 * Handles geofence events that arrive as a nested intent and may show one ad for them. After the
 * intent gets past the listener guard, the SDK-disabled check and the fine-location permission
 * check, the geofence event is decoded. Only dwell or exit transitions go on. Each triggering
 * fence's request id gives a campaign id, and each campaign is looked up at most once. Displayable
 * ads are filtered for the geofence trigger, one is picked and it is shown. The receiver's wake
 * lock is released at the end of the handler, including when the nested intent is missing or
 * processing is skipped.
 */
package com.callator.mobile.sdk.service.location;

import android.content.Intent;
import android.text.TextUtils;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.callator.mobile.dao.guard.ListenerGuard;
import com.callator.mobile.model.Ad;
import com.callator.mobile.model.ad.trigger.AdTriggerType;
import com.callator.mobile.sdk.permissions.CallatorPermissionUtil;
import com.callator.mobile.sdk.service.ad.AdTriggerContext;
import com.callator.mobile.service.AdDisplayHelper;
import com.callator.mobile.service.AdService;
import com.callator.mobile.service.CallatorJobIntentService;
import com.callator.mobile.utils.AppUtils;
import com.callator.mobile.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles geofence transition intents and shows a matching campaign ad.
 */
public class GeofenceService extends CallatorJobIntentService {
    private static final String serviceTag = "GeofenceService";
    private static final String logTag = "GeofenceService";

    @Override
    protected void onHandleWorkImpl(Intent intent) {
        // A null intent returns here, so completeWakefulIntent is not reached for it.
        if (intent == null) {
            return;
        }

        // 1. Read the parcel put on the intent by Android Geofencing API
        Intent geofenceIntent = (Intent)intent.getParcelableExtra("gintent");

        // Without the nested intent nothing is processed, but control still falls through to the
        // wake lock release below.
        if (geofenceIntent != null) {
            String action = geofenceIntent.getAction();

            Logger.d(logTag, "onHandleWork");

            // Skipping by guard or SDK state is silent, while a missing permission is logged in
            // the else branch.
            boolean shouldSkip = ListenerGuard.isBlocked(getApplicationContext(), GeofenceService.class.getSimpleName()) || AppUtils.isSdkDisabled();
            if (!shouldSkip) {
                if (CallatorPermissionUtil.hasPermission(getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION")) {
                    handleGeofenceIntent(geofenceIntent);
                } else {
                    Logger.d(logTag, "onHandleIntent: ACCESS_FINE_LOCATION not granted");
                }
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Goes from the event to a list of candidate ads and then to at most one shown ad, sharing one
     * AdService for lookup, filtering and picking.
     */
    private void handleGeofenceIntent(Intent geofenceIntent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(geofenceIntent);
        // An event with an error only logs its code, so no ad is considered.
        if (event.hasError()) {
            int errCode = event.getErrorCode();
            Logger.d(logTag, String.format("handleGeofenceIntent: Error %d", errCode));
            return;
        }

        int geofenceTransition = event.getGeofenceTransition();
        // only dwell (4) and exit (2) transitions are handled
        if ((geofenceTransition != 4) &&
                (geofenceTransition != 2)) {
            Logger.d(logTag, String.format("handleGeofenceIntent: invalid geofenceTransition: %d", geofenceTransition));
            return;
        }

        // 3. Fetch the geofences that were triggered. Note that one event can trigger multiple geofences

        List<Geofence> triggeredFences = event.getTriggeringGeofences();

        // 4. Go through the triggered geofence ids, fetch ads and decide if to actually show
        Set<String> internalCampaignIdsSet = new HashSet<>();
        AdService adService = new AdService(getApplicationContext());

        ArrayList<Ad> geofenceAds = new ArrayList<>();
        for (Geofence fence : triggeredFences) {
            String requestId = fence.getRequestId();
            if (TextUtils.isEmpty(requestId)) {
                Logger.d(logTag, "handleGeofenceIntent: Invalid requestId");
                continue;
            }
            // A slashPos below 1 rejects both a missing slash (-1) and an empty campaign part (0).
            // For example, "12/a" gives 2 and campaign "12", while "/a" gives 0 and is skipped.
            int slashPos = requestId.indexOf("/");
            if (slashPos < 1) {
                Logger.d(logTag, String.format("handleGeofenceIntent: Invalid slash pos in requestId = %s", requestId));
                continue;
            }

            String campaignIdStr = requestId.substring(0, slashPos);
            // Several fences of one campaign can fire in one event, so only the first one per
            // campaign id text is looked up.
            if (internalCampaignIdsSet.contains(campaignIdStr)) {
                Logger.d(logTag, String.format("handleGeofenceIntent: Campaign already on list for requestId = %s", requestId));
                continue;
            }
            // The id is marked before parsing, so a non-numeric prefix such as "x/1" throws and is
            // logged once, and later fences with that prefix are skipped as duplicates.
            try {
                // Mark this one as processed
                internalCampaignIdsSet.add(campaignIdStr);
                // Campaign id encoded at first segment of requestId. Something like: '{campaign_id}/{fence_id}'
                Long campaignId = Long.valueOf(campaignIdStr);
                Ad geofenceAd = adService.getAdByCampaignId(campaignId);
                // A missing ad or one that AdDisplayHelper reports as not displayable is dropped
                // here, before the trigger filtering below.
                boolean processed = (geofenceAd != null)
                        && AdDisplayHelper.isAdDisplayable(geofenceAd);
                if (processed) {
                    Logger.d(logTag, String.format("handleGeofenceIntent: Considering Ad for requestId = %s", requestId));
                    geofenceAds.add(geofenceAd);
                } else {
                    Logger.d(logTag, String.format("handleGeofenceIntent: Ad not valid for requestId = %s", requestId));
                }
            } catch(NumberFormatException pe) {
                Logger.logException(pe);
            }
        }

        if (geofenceAds.size() > 0) {
            boolean overlayCheckEnabled = AdDisplayHelper.isOverlayCheckEnabled();
            // Bit 0x80 is always set and 16 is added only when the overlay check is off, so the
            // value is 128 with the check on and 144 with it off.
            int filterParams = 0x80 |
                    ((overlayCheckEnabled) ? 0 :  16);

            AdTriggerType criterionForGeofence = new AdTriggerType(AdTriggerType.VALUE_GEOFENCE);
            List<Ad> filteredGeofenceAds =
                    adService.findAdsFiltered(criterionForGeofence, null, geofenceAds, filterParams);

            Logger.d(logTag, String.format("handleGeofenceIntent: Considered ads = %d, Passed filtering = %d",
                    geofenceAds.size(), filteredGeofenceAds.size()));

            if (filteredGeofenceAds.size() > 0) {
                // The list is non-empty here, so pickAd always has at least one candidate, and
                // only that single ad is shown for the whole event.
                Ad geofenceAdToShow = adService.pickAd(filteredGeofenceAds);
                Logger.d(logTag, "Showing ad");
                AdTriggerContext adTriggerContext = AdTriggerContext.valueOfShowAdAfterGeofenceEvent();
                // The same overlayCheckEnabled value that shaped filterParams is passed to showAd,
                // so filtering and display agree on the overlay check.
                AdDisplayHelper.showAd(geofenceAdToShow.getCampaignId(), adService, geofenceAdToShow,
                        overlayCheckEnabled, adTriggerContext);
            } else {
                Logger.d(logTag, "No ads passed filtering");
            }
        } else {
            Logger.d(logTag, "No unfiltered ads");
        }
    }
}
