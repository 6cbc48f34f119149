/*
 * Background job service that handles two commands delivered as intent extras: terminating a
 * comma-separated list of campaigns, and showing a single in-app campaign. A termination holds
 * AdService.SYNC_LOCK while it clears failed records, ads, stale groups, resources and CDN
 * records, then tells local list displays and the host application to refresh. Showing a campaign
 * requires a logged-in user whose account is not terminated, exactly one campaign ID, and a cached
 * ad whose only trigger is in-app. The static lookup helpers return the first ad matching one
 * campaign ID, or null.
 */
package com.callator.mobile.sdk.service;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;
import android.text.TextUtils;

import com.callator.mobile.dao.StorageDao;
import com.callator.mobile.dao.AdsDao;
import com.callator.mobile.model.Ad;
import com.callator.mobile.model.ad.trigger.AdTriggerType;
import com.callator.mobile.sdk.AccountStatus;
import com.callator.mobile.sdk.HostApplication;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.activity.AdActivity;
import com.callator.mobile.sdk.dao.CommonSettingsDao;
import com.callator.mobile.sdk.exception.DbOpenException;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.service.ad.AdTriggerContext;
import com.callator.mobile.sdk.utils.PersistanceService;
import com.callator.mobile.service.AdDeliveryHelper;
import com.callator.mobile.service.AdDisplayHelper;
import com.callator.mobile.service.AdService;
import com.callator.mobile.service.CallatorJobIntentService;
import com.callator.mobile.utils.AppUtils;
import com.callator.mobile.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class CampaignHelperService extends CallatorJobIntentService {
    private static final String TAG = "CampaignHelperService";

    /**
     * Action of the local broadcast sent after a termination.
     */
    public static final String BROADCAST_EVENT_REFRESH_AD_LIST_DISPLAY = "refreshAdListDisplay";

    public static final String EXTRA_KEY_COMMAND = "cmd";

    public static final String EXTRA_KEY_CAMPAIGN_IDS = "cids";

    /**
     * For this command, EXTRA_KEY_CAMPAIGN_IDS holds IDs separated by commas, such as "12,34".
     */
    public static final String COMMAND_TERMINATE_CAMPAIGNS = "tcs"; // value for the command extra key

    public static final String COMMAND_DISPLAY_IN_APP_CAMPAIGN = "dic"; // expects exactly one campaign ID

    @Override
    public void onHandleWorkImpl(Intent intent) {
        // When AppUtils reports the SDK as disabled, every command is ignored.
        if (AppUtils.isDisabled()) {
            return;
        }

        if (intent != null && intent.getExtras() != null && !intent.getExtras().isEmpty()) {

            // The command is compared with the constant on the left, so a missing command extra is
            // null, matches nothing, and the intent is dropped.
            if (COMMAND_TERMINATE_CAMPAIGNS.equals(intent.getStringExtra(EXTRA_KEY_COMMAND))) {
                terminateCampaignsFromIntent(intent);
            } else if (COMMAND_DISPLAY_IN_APP_CAMPAIGN.equals(intent.getStringExtra(EXTRA_KEY_COMMAND))) {
                try {
                    // If reading settings throws SettingsException, the exception is swallowed and
                    // nothing is shown.
                    if (new PersistanceService(this).isUserLogged() && !CallatorService.getStatus(this).getAccountStatus().equals(AccountStatus.TERMINATED)) {
                        showCampaignFromIntent(intent);
                    }
                } catch (SettingsException e) {
                }
            }
        }
    }

    private void showCampaignFromIntent(Intent intent) {

        // cids csv is wrong, way out
        String campaignIdsCsv = intent.getStringExtra(EXTRA_KEY_CAMPAIGN_IDS);
        if (TextUtils.isEmpty(campaignIdsCsv)) {
            return;
        }

        List<Long> campaignIds = parseCampaignIds(campaignIdsCsv);

        // no campaign IDs or more than 1 campaign ID, way out
        if (campaignIds.isEmpty() || campaignIds.size() != 1) {
            // Exactly one ID is required: "5,6" parses to two IDs and stops here.
            return;
        }

        AdsDao adsDao = new AdsDao(this);
        long firstCampaignId = campaignIds.get(0);

        // The lookup is by real campaign ID, unlike termination, which uses getAdFromCache.
        Ad ad = getAdFromCacheByRealCampaignId(adsDao, firstCampaignId);

        // no ad or ad not in-app only, way out
        if (ad == null || !hasOnlyInAppTrigger(ad)) {
            Logger.debug(TAG, String.format("Campaign not found or not in-app only %s", firstCampaignId));
            return;
        }

        Logger.debug(TAG, String.format("Showing campaign %s", firstCampaignId));

        AdService dataService = new AdService(this);
        AdTriggerContext adTriggerCtx = AdTriggerContext.valueOfShowAdAfterShowMeTheOfferEvent();
        // Starts the ad activity with the application context, passing the trigger context built
        // for the show-me-the-offer event.
        AdActivity.showAdActivity(getApplicationContext(), ad.getId(), dataService.getAdCategory(ad), ad.getDisplayFormat(), adTriggerCtx, ad.getOverlaySize(), ad.getRatio());
    }

    private void terminateCampaignsFromIntent(Intent intent) {

        // cids csv is wrong, way out
        String campaignIdsCsv = intent.getStringExtra(EXTRA_KEY_CAMPAIGN_IDS);
        if (TextUtils.isEmpty(campaignIdsCsv)) {
            return;
        }

        // Holding AdService.SYNC_LOCK stops this cleanup from interleaving with other code that
        // synchronizes on the same lock.
        synchronized (AdService.SYNC_LOCK) {
            List<Long> campaignIds = parseCampaignIds(campaignIdsCsv);

            // nothing to terminate, way out
            if (campaignIds.isEmpty()) {
                return;
            }

            AdsDao adsDao = new AdsDao(this);

            AdDeliveryHelper deliveryHelper = new AdDeliveryHelper(this);
            StorageDao campaignsDao = new StorageDao(this);
            CommonSettingsDao commonSettingsDao = new CommonSettingsDao(this);

            // remove ads with matching campaign IDs
            deliveryHelper.removeFailingRecordsForCampaigns(campaignIds);
            // This parses the CSV again. Because parseCampaignIds already accepted every piece,
            // the Long.valueOf inside getAdFromCache cannot throw here.
            terminateCampaigns(campaignIdsCsv, adsDao);
            try {
                // On either exception the group cleanup is skipped, but the steps after it still
                // run.
                AdService.removeStaleAdGroups(adsDao, deliveryHelper, campaignsDao, commonSettingsDao);
            } catch (SettingsException ex) {
            } catch (DbOpenException ex) {
            } // no way to recover from that

            deliveryHelper.cleanupResources();
            // Removes CDN campaign records for the same parsed ID list.
            AdStorageHelper.getInstance().removeCdnCampaignRecordByCids(this, campaignIds);

            AdDisplayHelper.reset();

            // refresh displays of ad lists
            final Intent broadcastEvent = new Intent(BROADCAST_EVENT_REFRESH_AD_LIST_DISPLAY);
            // A local broadcast reaches only receivers registered in this app's process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastEvent);

            // refresh inbox in the host application
            HostApplication hostApp = CallatorService.getHostApplication();
            // The host application may not be set, so the inbox refresh is skipped when it is
            // null.
            if (hostApp != null) {
                hostApp.onRefreshInbox();
            }
        }
    }

    private boolean hasOnlyInAppTrigger(Ad ad) {
        List<AdTriggerType> triggers = ad.getAdTriggerTypes();
        // An ad with the in-app trigger plus any other trigger fails this check, as does an ad
        // with no triggers.
        return (triggers.size() == 1 && AdTriggerType.VALUE_IN_APP == triggers.get(0).getValue());
    }

    /**
     * Parsing is all-or-nothing: "12,34" gives [12, 34], but "12,x" or "12, 34" (the space makes
     * Long.valueOf fail) gives an empty list. String.split drops trailing empty pieces, so "12,"
     * gives [12], while ",12" yields an empty leading piece and therefore an empty list.
     */
    private List<Long> parseCampaignIds(String campaignIdsCsv) {
        List<Long> campaignIds = new ArrayList<Long>();

        if (TextUtils.isEmpty(campaignIdsCsv)) {
            return campaignIds;
        }

        String[] singleIds = campaignIdsCsv.split(",");

        if (singleIds != null && singleIds.length > 0) {

            for (String singleId : singleIds) {
                long id;
                try {
                    id = Long.valueOf(singleId);
                } catch (NumberFormatException e) {
                    return new ArrayList<Long>();
                }
                campaignIds.add(id);
            }
        }

        return campaignIds;
    }

    private void terminateCampaigns(String campaignIdsCsv, AdsDao adsDao) {
        if (!TextUtils.isEmpty(campaignIdsCsv)) {
            String[] campaignIds = campaignIdsCsv.split(",");
            if (campaignIds != null) {
                for (String campaignId : campaignIds) {
                    // An ID with no cached ad is skipped without logging.
                    Ad ad = getAdFromCache(adsDao, campaignId);
                    if (ad == null) {
                        continue;
                    }
                    Logger.debug(TAG, String.format("Terminating campaign %s", campaignId));
                    adsDao.terminateAd(ad);
                }
            }
        }
    }

    public static Ad getAdFromCache(AdsDao adsDao, String campaignIdString) {
        // Throws NumberFormatException if the string is not a valid long.
        long campaignId = Long.valueOf(campaignIdString);
        return getAdFromCache(adsDao, campaignId);
    }

    /**
     * Wraps the single ID in a list for the DAO query and returns the first ad found, or null when
     * the result is null or empty.
     */
    public static Ad getAdFromCache(AdsDao adsDao, long campaignId) {
        Ad ad = null;
        List<Long> campaignIds = new ArrayList<>();
        campaignIds.add(campaignId);

        List<Ad> ads = adsDao.getAdsByCampaignIds(campaignIds);
        if (ads != null && ads.size() > 0) {
            ad = ads.get(0);
        }

        return ad;
    }

    /**
     * Same as the long overload after parsing; a non-numeric string throws NumberFormatException.
     */
    public static Ad getAdFromCacheByRealCampaignId(AdsDao adsDao, String campaignIdString) {
        long campaignId = Long.valueOf(campaignIdString);
        return getAdFromCacheByRealCampaignId(adsDao, campaignId);
    }

    public static Ad getAdFromCacheByRealCampaignId(AdsDao adsDao, long campaignId) {
        Ad ad = null;
        List<Long> campaignIds = new ArrayList<>();
        campaignIds.add(campaignId);

        // Queries by real campaign ID rather than by campaign ID, and otherwise returns the first
        // match or null, like getAdFromCache.
        List<Ad> ads = adsDao.getAdsByRealCampaignIds(campaignIds);
        if (ads != null && ads.size() > 0) {
            ad = ads.get(0);
        }
        return ad;
    }
}
