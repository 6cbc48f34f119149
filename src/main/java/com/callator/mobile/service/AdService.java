/*
 * Manages a locally cached set of ads: it downloads deliveries from the ad server, stores them,
 * and selects one ad to show for a trigger such as a call end, Wi-Fi, an SMS, tags or an
 * uninstall. Selection runs through findAdsByTrigger, which checks the daily display limit, and
 * then findAds, which checks whether the trigger is blocked and runs applyFilters, a chain of
 * filters that can each be skipped with a SKIP_ bit. pickAd then takes one ad from the result,
 * which is ordered by last seen. Downloads go through downloadAdsIfAllowed or
 * requestPermissionsAndDownload into downloadNow, which holds SYNC_LOCK, requests ads along with
 * unsent logs, and hands the response to saveDownloadedAds. Settings DAOs hold the state these
 * paths share, such as trigger filtering, cloud messaging retry flags, counters and display dates.
 */
package com.callator.mobile.service;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.callator.mobile.dao.AdLogDao;
import com.callator.mobile.dao.AdValidator;
import com.callator.mobile.dao.AdsDao;
import com.callator.mobile.dao.DeferredCampaignDao;
import com.callator.mobile.dao.DeviceLogDao;
import com.callator.mobile.dao.NumberAdRulesDao;
import com.callator.mobile.dao.StorageDao;
import com.callator.mobile.exception.ServerException;
import com.callator.mobile.exception.SuspendedException;
import com.callator.mobile.features.callinfo.CallDirection;
import com.callator.mobile.model.Ad;
import com.callator.mobile.model.AdLog;
import com.callator.mobile.model.DayPart;
import com.callator.mobile.model.DeferredCampaignInfo;
import com.callator.mobile.model.DeviceLog;
import com.callator.mobile.model.ad.AdGroup;
import com.callator.mobile.model.ad.trigger.AdTriggerType;
import com.callator.mobile.model.comparator.LastSeenComparator;
import com.callator.mobile.sdk.HostApplication;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.dao.AdSystemSettingsDao;
import com.callator.mobile.sdk.dao.CallsSettingsDao;
import com.callator.mobile.sdk.dao.CommonSettingsDao;
import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.exception.DbOpenException;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.exception.SimCardException;
import com.callator.mobile.sdk.exception.TerminatedException;
import com.callator.mobile.sdk.model.SMSData;
import com.callator.mobile.sdk.permissions.CallatorPermission;
import com.callator.mobile.sdk.permissions.CallatorPermissionConst;
import com.callator.mobile.sdk.permissions.CallatorPermissionResponse;
import com.callator.mobile.sdk.service.AdStorageHelper;
import com.callator.mobile.sdk.service.CampaignHelperService;
import com.callator.mobile.sdk.service.TrackingService;
import com.callator.mobile.sdk.service.ad.ShowAdService;
import com.callator.mobile.sdk.service.cloudmessaging.CloudMessagingRegistrationService;
import com.callator.mobile.sdk.service.tracking.ConnectivityState;
import com.callator.mobile.sdk.service.tracking.ConnectivityStateEx;
import com.callator.mobile.sdk.service.tracking.GenericInfoEvent;
import com.callator.mobile.sdk.utils.PersistanceService;
import com.callator.mobile.soap.element.AdDeliveryElement;
import com.callator.mobile.soap.element.DayPartElement;
import com.callator.mobile.soap.element.ResponseStatusElement;
import com.callator.mobile.soap.response.AdvertismentsMessageResponse;
import com.callator.mobile.utils.AppUtils;
import com.callator.mobile.utils.CalendarProvider;
import com.callator.mobile.utils.LocationUtils;
import com.callator.mobile.utils.NetworkUtils;
import com.callator.mobile.utils.StringUtils;
import com.callator.mobile.utils.device.DeviceLockChecker;
import com.callator.mobile.utils.tracking.AdPostTracker;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * This provides the main interface to the ad management system.
 * It provides operations for finding and manipulating ads and
 * for communicating with the ad server.
 */
public class AdService {
    private static final String TAG = AdService.class.getName();
    /**
     * After this many consecutive authentication failure responses, as counted by
     * isReregistrationNeededForAuthFailure, the subscriber is logged out so that it registers
     * again.
     */
    private static final int MAX_AUTH_FAILURES = 5;
    /**
     * Milliseconds in 24 hours. canMakeRequestNow divides this by the daily request limit to get
     * the minimum gap between two ad requests.
     */
    private final static long ONE_DAY_MILLIS = 86400000L;
    /**
     * Static, so every instance shares it. canMakeRequestNow and downloadNow both synchronize on
     * it, so the rate check cannot run while any instance is inside a download.
     */
    public static final Object SYNC_LOCK = new Object();
    /**
     * Caches the result of the permission request in requestPermissionsAndDownload; once it is
     * true, later calls download without asking again. downloadAdsIfAllowed reads this flag but
     * never sets it.
     */
    private boolean permissionGranted;
    /**
     * Orders candidate ads in findAdsByTrigger, so that pickAd sees the preferred ad at the head
     * of the list.
     */
    private LastSeenComparator lastSeenComparator = new LastSeenComparator();
    private Context context;
    private AdsDao adsDao;
    private AdDeliveryStore deliveryStore;
    private AdLogDao adLogDao;
    private SubscriberSettingsDao subscriberSettings;
    private AdSystemSettingsDao adSystemSettings;
    private CallsSettingsDao callsSettings;
    private CommonSettingsDao commonSettings;
    private DeviceLogDao deviceLogDao;
    private CalendarProvider calendarProvider;
    /**
     * Number ad rules DAO; saveDownloadedAds saves the rules from the response when not in relax
     * mode.
     */
    private NumberAdRulesDao clientDao;
    /**
     * Ad group storage. filterByAdGroupTiming reads groups by id, and saveDownloadedAds prunes
     * stale groups and saves new ones.
     */
    private StorageDao adGroupDao;
    private DeferredCampaignDao deferredCampaignDao;

    /**
     * Bits for the filterMask of findAdsFiltered and applyFilters. Each set bit skips one filter,
     * and a mask of 0, which findAds passes, runs every filter. Bits combine with OR:
     * SKIP_LOCATION | SKIP_CONNECTIVITY is 0x0018 and skips both filters.
     */
    public static final int SKIP_TRIGGER_TYPES = 0x0001;
    public static final int SKIP_DAY_PARTS = 0x0002;
    public static final int SKIP_WEEKDAYS = 0x0004;
    public static final int SKIP_LOCATION = 0x0008;
    public static final int SKIP_CONNECTIVITY = 0x0010;
    public static final int SKIP_REQUIRED_APPS = 0x0020;

    public static final int SKIP_CALL_DURATION = 0x0080;
    public static final int SKIP_AD_GROUP_TIMING = 0x0100;
    public static final int SKIP_HOST_APP_INACTIVE = 0x0200;
    public static final int SKIP_COUNTRY = 0x0400;
    public static final int SKIP_SMS_ACTIVATION = 0x0800;
    public static final int SKIP_DEFERRED_CAMPAIGNS = 0x1000;
    public static final int SKIP_BROKEN_LINKS = 0x2000;

    /**
     * Tracks deliveries that failed to save so they can be retried, collects delivery ids to
     * confirm, downloads ad resources and categorizes ads; downloadNow and saveDownloadedAds both
     * use it.
     */
    private AdDeliveryHelper deliveryHelper;

    /**
     * Leaves every field null. Any method that uses the context, a DAO or the delivery helper
     * needs those set first, and only adsDao and adLogDao have setters.
     */
    protected AdService() {}

    /**
     * Builds each DAO and helper from the given context. The context is kept for system services,
     * resources, broadcasts and tracking.
     */
    public AdService(Context context) {
        this.context = context;
        adsDao = new AdsDao(context);
        deliveryStore = new AdDeliveryStore(context);
        adLogDao = new AdLogDao(context);
        subscriberSettings = new SubscriberSettingsDao(context);
        adSystemSettings = new AdSystemSettingsDao(context);
        callsSettings = new CallsSettingsDao(context);
        commonSettings = new CommonSettingsDao(context);
        deviceLogDao = new DeviceLogDao(context);
        calendarProvider = new CalendarProvider();
        clientDao = new NumberAdRulesDao(context);
        adGroupDao = new StorageDao(context);
        deferredCampaignDao = new DeferredCampaignDao(context);
        deliveryHelper = new AdDeliveryHelper(context);
    }

    /**
     * Builds the event from the name, a connectivity state derived from the telephony manager and
     * the current network info, and the subscriber id. A SettingsException raised while reading
     * the id propagates to the caller.
     */
    public static GenericInfoEvent createGenericInfoEvent(String eventName, Context context, SubscriberSettingsDao subscriberSettings) throws SettingsException {

        return new GenericInfoEvent(eventName,
                ConnectivityStateEx.valueOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE),
                        NetworkUtils.getNetworkInfo(context)),
                subscriberSettings.getSubscriberId());
    }

    /**
     * Order matters: the persisted session is logged out and the local data is cleared before the
     * local broadcast announces that registration is in progress. downloadNow calls this for
     * terminated and re-registration statuses.
     */
    public static void logout(Context context) throws SettingsException {

        new PersistanceService(context).logout();

        new LogoutHelper().clearData(context);

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.callator.registration_in_progress"));
    }

    /**
     * Marks each log as sent and persists it, one at a time. On the first DbOpenException it
     * stops, so the failing log and every later one stay unsent in storage, and getAdLogsToSend
     * picks them up again on the next download.
     */
    private void markAdLogsSent(List<AdLog> adLogs) {
        for (AdLog adLog : adLogs) {
            adLog.setSent(true);
            try {
                adLogDao.updateAdLog(adLog);
                Logger.log(TAG, "Check as sent adLog.");
            } catch (DbOpenException e) {
                return;
            }
        }
    }

    /**
     * Uses the same stop-at-first-failure pattern as markAdLogsSent, for device logs.
     */
    private void markDeviceLogsSent(List<DeviceLog> deviceLogs) {
        for (DeviceLog deviceLog : deviceLogs) {
            deviceLog.setSent(true);
            try {
                deviceLogDao.updateDeviceLog(deviceLog);
            } catch (DbOpenException e) {
                return;
            }
        }
    }

    /**
     * Lets the ads DAO fill in inherited values on each delivery before it is saved. The boolean
     * result is only logged, so a failure does not stop the download.
     */
    private void populateInheritedValues(List<AdDeliveryElement> deliveries) {
        for (AdDeliveryElement delivery: deliveries) {
            boolean rc = adsDao.populateInheritedValues(delivery);
            Logger.d(TAG, String.format("populateInheritedValues: cid %s, rcid %s: %b #cupd",
                    delivery.getCampaignId(), delivery.getRealCampaignId(), rc));
        }
    }

    /**
     * Deletes all ad logs already flagged as sent. If the database cannot be opened, they are left
     * for the next cleanAds call.
     */
    private void cleanupAdLogs() {

        List<AdLog> logsToDelete = adLogDao.getSentAdLogs();

        try {

            adLogDao.deleteAdLogs(logsToDelete);

        } catch (DbOpenException e) {
            return;
        }
    }

    /**
     * For each ad returned by getAdsToExpire, sets its viewed count equal to its frequency and
     * persists it. It stops at the first DbOpenException.
     */
    private void expireViewedAds() {
        List<Ad> adsList = adsDao.getAdsToExpire();

        for (Ad ad : adsList) {
            ad.setViewed(ad.getAdFrequency());
            try {
                adsDao.updateAd(ad);
            } catch (DbOpenException e) {
                return;
            }
        }
    }

    /**
     * Removes, in a single DAO call, every ad the DAO reports as invalid.
     */
    private void removeInvalidAds() {
        List<Ad> adsList = adsDao.getInvalidAds();

        Logger.log(TAG, "Removing " + adsList.size() + " ads");

        adsDao.removeAds(adsList);
    }

    /**
     * Clears all cloud messaging download settings, but only when the attempt flag is set. It is
     * called after a successful download and when ALLOWED_CM_DOWNLOADS attempts have been used up.
     */
    private void resetCloudMessagingFlags() throws SettingsException {
        if (adSystemSettings.getCloudMessagingAttemptDownload()) {
            Logger.d(TAG, "resetCmFlags");
            adSystemSettings.setCloudMessagingAttemptDownload(false);
            adSystemSettings.setCloudMessagingAttemptedDownloads(0);
            adSystemSettings.setCloudMessagingPushRef("");
            adSystemSettings.setCloudMessagingCampaignIds("");
            adSystemSettings.setCloudMessagingShowCampaign(false);
        }
    }

    /**
     * Stores the server's trigger policy for isTriggerBlocked. A null list disables filtering, so
     * every trigger passes. An empty list enables filtering with an empty allowed string, which
     * isTriggerAllowed treats as allowing nothing, so every trigger is blocked. Otherwise the
     * joined ids are stored, and isTriggerAllowed later splits them on commas.
     */
    private void updateTriggerFiltering(List<Integer> allowedTriggers) throws SettingsException {

        if (allowedTriggers == null) {

            Logger.d(TAG, "Trigger filtering disabled, all triggers allowed");

            commonSettings.setTriggerFilteringEnabled(false);

            commonSettings.setTriggerFilteringAllowedTriggers("");

        } else {

            commonSettings.setTriggerFilteringEnabled(true);

            if (allowedTriggers.isEmpty()) {

                Logger.d(TAG, "Trigger filtering enabled, no triggers allowed");

                commonSettings.setTriggerFilteringAllowedTriggers("");

            } else {

                String allowedTriggersStr = StringUtils.join(allowedTriggers);

                Logger.d(TAG, String.format("Trigger filtering enabled, triggers allowed: %s", allowedTriggersStr));

                commonSettings.setTriggerFilteringAllowedTriggers(allowedTriggersStr);
            }
        }
    }

    /**
     * Returns the ISO country code of the network the phone is registered on. It returns null when
     * the service is unavailable or the call throws, and filterByCountry passes that null on
     * unchanged.
     */
    private String getNetworkCountryCode() {

        String networkCountryCode = null;

        try {

            TelephonyManager manager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);

            if (manager != null) {

                networkCountryCode = manager.getNetworkCountryIso();
            }

        } catch (Exception e) {

            Logger.logException(e);
        }

        return networkCountryCode;
    }

    /**
     * At most 12 unsent ad logs go with each download request; the rest wait for later downloads.
     */
    private List<AdLog> getAdLogsToSend() {

        return firstItems(adLogDao.getUnsentAdLogs(), 12);
    }

    /**
     * At most 5 unsent device logs go with each request.
     */
    private List<DeviceLog> getDeviceLogsToSend() {

        return firstItems(deviceLogDao.getUnsentDeviceLogs(), 5);
    }

    /**
     * True when no EoC ad has been shown yet, or when at least getMinTimeBetweenAdDisplay whole
     * minutes have passed since the last one. A SettingsException gives false. Example: with a
     * minimum of 30 and the last display 29 minutes 59 seconds ago, truncation gives 29, so the
     * result is false.
     */
    private boolean isEoCDisplayTimeReached() {

        boolean result = false;

        try {

            if (adSystemSettings.getLastEoCAdDisplayDateTime() != null
                    && minutesBetween(adSystemSettings.getLastEoCAdDisplayDateTime(), new Date())
                    < adSystemSettings.getMinTimeBetweenAdDisplay()) {

                return false;
            }

            result = true;

        } catch (SettingsException e) {

            result = false;
        }

        return result;
    }

    /**
     * Starts at true so that a SettingsException counts as the limit being reached. It returns
     * false only when today's EoC display count is below getMaxAdsPerDay, for example 2 shown with
     * a maximum of 3.
     */
    private boolean isEoCDailyLimitReached() {

        boolean result = true;

        try {
            int currentAdDisplay = adSystemSettings.getEoCShowedAdDailyCount();

            if (currentAdDisplay < adSystemSettings.getMaxAdsPerDay()) {
                return false;
            }

        } catch (SettingsException e) {
            result = true;
        }

        return result;
    }

    /**
     * Fully interactive means the device checker reports interactive and the keyguard is not
     * restricting input. A screen that is on but locked therefore counts as not interactive.
     * saveAds uses this when deciding on auto-display.
     */
    public static boolean isDeviceFullyInteractive(Context context) {

        boolean interactive = DeviceLockChecker.INSTANCE.isInteractive(context)
                && !((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();

        Logger.d(TAG, String.format("isDeviceFullyInteractive: %b", interactive));

        return interactive;
    }

    /**
     * Whole minutes from start to end, truncated toward zero by integer division, so 150,000 ms
     * gives 2. An end before the start gives a negative value.
     */
    private long minutesBetween(Date dateStart, Date dateEnd) {

        long diffInMillisec = dateEnd.getTime() - dateStart.getTime();

        long diffInMin = diffInMillisec / (60 * 1000);

        return diffInMin;
    }

    /**
     * Works out how many ads to request: the free cache slots, capped by a share of
     * getMaxAdsRequested that depends on connectivity. Example: a cache of 10 with 4 ads available
     * needs 6. With a maximum of 5 on 3G the cap is round(5 × 0.6) = 3, so 3 is returned; on Wi-Fi
     * the cap stays 5.
     */
    private int calculateRequiredAdsCount() throws SettingsException {

        int availableAdsCount = adsDao.getAvailableAds().size();

        int allowedCount = subscriberSettings.getMaxAdsCached();

        int requiredAdsCount = allowedCount - availableAdsCount;

        Logger.d(TAG, String.format("calculateRequiredAdsCount: maxAdsCached:%d - availableAds:%d = requiredAdsCount:%d",
                allowedCount, availableAdsCount, requiredAdsCount));

        // A full or overfull cache requests nothing, and the connectivity lookup below is skipped.
        if (requiredAdsCount <= 0) {

            Logger.d(TAG, "calculateRequiredAdsCount: requiredAdsCount <= 0, returning 0");

            return 0;
        }

        final int maxAds = subscriberSettings.getMaxAdsRequested();

        int maxAdsRequested = maxAds;

        ConnectivityState.State state = getCurrentConnectivityState();

        // Scaling applies only when connectivity can be checked; otherwise the full maximum is
        // used. States not listed, including no connection, get 40%, and 2G gets exactly one ad.
        if (NetworkUtils.canCheckConnectivity()) {

            switch(state) {

                case CONNECTED_WIFI:
                    break;

                case CONNECTED_MOBILE_4G:

                    maxAdsRequested = Math.round(maxAds * 0.8F);
                    break;

                case CONNECTED_MOBILE_3G:

                    maxAdsRequested = Math.round(maxAds * 0.6F);
                    break;

                case CONNECTED_MOBILE_2G:

                    maxAdsRequested = 1;
                    break;

                default:

                    maxAdsRequested = Math.round(maxAds * 0.4F);
                    break;
            }
        }

        // Rounding can reach zero: a maximum of 1 at 40% gives round(0.4) = 0, so the cap is
        // raised to one ad.
        if (maxAdsRequested < 1) {
            maxAdsRequested = 1;
        }

        Logger.d(TAG, String.format("calculateRequiredAdsCount: maxAdsRequested for %s = %d",
                state.toString(), maxAdsRequested));

        if (requiredAdsCount >= maxAdsRequested) {
            Logger.d(TAG, String.format("calculateRequiredAdsCount: requiredAdsCount:%d >= maxAdsRequested:%d, returning %d",
                    requiredAdsCount, maxAdsRequested, maxAdsRequested));
            return maxAdsRequested;
        }

        Logger.d(TAG, String.format("calculateRequiredAdsCount: returning %d", requiredAdsCount));

        return requiredAdsCount;
    }

    /**
     * Maps the active network info to a connectivity state. Android returns null here when there
     * is no active network, and ConnectivityState.valueOf receives that null unchanged.
     */
    private ConnectivityState.State getCurrentConnectivityState() {

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

        return ConnectivityState.valueOf(activeNetwork).getState();
    }

    /**
     * Spreads requests evenly over the day. With getMaxDailyAdsRequestCount of 4, the minimum gap
     * is 86,400,000 / 4 = 21,600,000 ms, which is six hours, so a request five hours after the
     * last one is refused. A SettingsException returns false.
     */
    private boolean canMakeRequestNow() {

        boolean permission = false;

        Logger.d(TAG, "canMakeRequestNow: Before synchronized...");

        // Runs under SYNC_LOCK, so this check never overlaps a downloadNow call that holds the
        // same lock.
        synchronized (SYNC_LOCK) {

            try {

                int maxDailyAdsRequestCount = subscriberSettings.getMaxDailyAdsRequestCount();

                long lastUpdateTimeMilis = subscriberSettings.getLastAdvertisementRequestTime().getTime();

                long diff = (new Date()).getTime() - lastUpdateTimeMilis;

                permission = diff >= ONE_DAY_MILLIS / maxDailyAdsRequestCount;

                if (!permission) {

                    Logger.d(TAG, String.format("canMakeRequestNow: No, last request was only %d secs ago [maxDailyAdsRequestCount=%d, lasUpdateTime=%s]",
                            diff / 1000, maxDailyAdsRequestCount, subscriberSettings.getLastAdvertisementRequestTime().toString()));

                } else {

                    Logger.d(TAG, "canMakeRequestNow: Yes");
                }

            } catch (SettingsException e) {

                return permission;
            }
        }

        return permission;
    }

    /**
     * Ads without latitude, longitude and radius pass unchanged. A targeted ad is kept only when
     * the distance from the last known location to the ad's point is within its radius. Because
     * the comparison is negated, a NaN distance also drops the ad.
     */
    protected List<Ad> filterByLocation(List<Ad> adsList) {

        List<Ad> filteredList = new ArrayList<Ad>();

        Location location = LocationUtils.getLastLocation(context);

        for (Ad ad : adsList) {

            if (hasLocationTargeting(ad)) {

                // Location-targeted ads are dropped while the device location is unknown
                if (location == null) {

                    continue;
                }

                double d = LocationUtils.distance(location.getLatitude(), location.getLongitude(), ad.getLatitude(), ad.getLongitude());

                if (!(d <= ad.getRadius())) {

                    continue;
                }
            }

            filteredList.add(ad);
        }

        return filteredList;
    }

    /**
     * findAdForTags uses this when allowSurveyAndWebView is false. It removes ads whose hot key is
     * SUR_KEY or whose ad type is WEB_VIEW.
     */
    protected List<Ad> excludeSurveyAndWebViewAds(List<Ad> adsList) {

        List<Ad> filteredList = new ArrayList<>();

        for (Ad ad : adsList) {

            if ("SUR_KEY".equals(ad.getHotKey()))
                continue;

            if ("WEB_VIEW".equals(ad.getAdType()))
                continue;

            filteredList.add(ad);
        }

        return filteredList;
    }

    /**
     * Reads straight from the DAO with no filtering; addToGallery relies on getting every stored
     * ad.
     */
    public List<Ad> getAllAds() {

        return adsDao.getAllAds();
    }

    public List<Ad> getUnfilteredAds() {

        return adsDao.getUnfilteredAds();
    }

    /**
     * Returns the current telephony call state. Any exception, including a missing service, yields
     * 0, which equals TelephonyManager.CALL_STATE_IDLE, so isTriggerBlocked then treats the phone
     * as idle.
     */
    protected int getCallState() {

        int state;

        try {

            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            state = manager.getCallState();

        } catch (Exception e) {

            Logger.logException(e);

            state = 0;
        }

        return state;
    }

    /**
     * Both fields are comma-separated package names. Every package in reqApps must have a launch
     * intent, and no package in reqAppsNeg may have one. Example: reqApps "a,b" with only a
     * launchable counts 1 of 2 and drops the ad; reqAppsNeg "c,d" with d launchable stops at d and
     * drops the ad. Names are not trimmed after splitting.
     */
    protected List<Ad> filterByRequiredApps(List<Ad> adsList) {

        List<Ad> filteredList = new ArrayList<Ad>();

        for (Ad ad : adsList) {

            String reqApps = ad.getReqApps();
            String reqAppsNeg = ad.getReqAppsNeg();

            boolean includeByReq = true;
            boolean includeByReqNeg = true;

            boolean bHasReqApps = !TextUtils.isEmpty(reqApps);
            boolean bHasNegReqApps = !TextUtils.isEmpty(reqAppsNeg);

            if (bHasReqApps || bHasNegReqApps) {

                // The package manager is fetched only for ads that have a requirement, so
                // untargeted ads cost no package lookups.
                PackageManager packageManager = context.getPackageManager();

                if (bHasReqApps) {

                    String[] reqAppArray = reqApps.split(",");

                    int readAppCount = countInstalledPackages(packageManager, reqAppArray, false);

                    if (reqAppArray.length != readAppCount) {

                        includeByReq = false;
                    }
                }

                if (bHasNegReqApps) {

                    String [] reqAppNegArray = reqAppsNeg.split(",");

                    int readAppNegCount = countInstalledPackages(packageManager, reqAppNegArray, true);

                    if (readAppNegCount != 0) {

                        includeByReqNeg = false;
                    }
                }
            }

            if (!includeByReq || !includeByReqNeg) {

                Logger.d(TAG, String.format("excludeAdsByReqApps: Removing ad (includeByReq=%b, includeByReqNeg=%b, reqApps=%s, reqAppsNeg=%s)",
                        includeByReq, includeByReqNeg, bHasReqApps ? reqApps : "-", bHasNegReqApps ? reqAppsNeg : "-"));

                continue;
            }

            filteredList.add(ad);
        }

        return filteredList;
    }

    /**
     * Acts only when connectivity can be checked, the resource flag enables it, and the state is
     * not Wi-Fi, 4G or 3G; 2G counts as not connected here. In every other case the same list
     * instance is returned unchanged.
     */
    protected List<Ad> filterByConnectivity(List<Ad> adsList) {

        ConnectivityState.State state = getCurrentConnectivityState();

        boolean isRemoveAllIfNoConnectivity = NetworkUtils.canCheckConnectivity() && context.getResources().getBoolean(R.bool.callator_filter_ads_by_connectivity);

        boolean removeUntracked = isRemoveAllIfNoConnectivity && !isConnectedForAds(state);

        List<Ad> filteredList = removeUntracked ? new ArrayList<Ad>() : adsList;

        if (removeUntracked) {

            PackageManager packageManager = context.getPackageManager();

            for (Ad ad : adsList) {

                // Ads with an impression tracking URL template are removed first, whatever their
                // hot key.
                boolean excludeAd = !TextUtils.isEmpty(ad.getTrackingImpressionUrlTemplate());

                if (excludeAd) {

                    String strCampaignId = getCampaignIdString(ad);

                    Logger.d(TAG, String.format("excludeAdsByConnectivity: Not connected, removing tracked campaign: %s", strCampaignId));
                }

                else {

                    // Offline rules by kind. An ad with hot key A stays if the package named in
                    // hotKeyData is launchable. Ads with hot key G and WEB_VIEW ads stay only if
                    // their link is non-null and does not start with http, ignoring case. Ads of
                    // any other kind stay.
                    boolean hotKeyA = hasHotKey(ad, "A");

                    boolean hotKeyG = hasHotKey(ad, "G");

                    boolean isWebView = "WEB_VIEW".equals(ad.getAdType());

                    boolean isOfflineHotKeyG = hotKeyG || isWebView;

                    boolean isOfflineSupportedHotkey = hotKeyA || isOfflineHotKeyG;

                    if (isOfflineSupportedHotkey) {

                        String strCampaignId = getCampaignIdString(ad);

                        String hotKeyData = ad.getHotKeyData();

                        if (isOfflineHotKeyG) {

                            // A web view ad without hot key G is checked by its web view URL. An
                            // ad with hot key G uses hotKeyData, even if it is also a WEB_VIEW ad.
                            if (!hotKeyG) {
                                hotKeyData = ad.getWebViewUrl();
                            }

                            boolean isNonHttpLink = hotKeyData != null && !hotKeyData.toLowerCase().startsWith("http");

                            if (!isNonHttpLink) {

                                excludeAd = true;

                                Logger.d(TAG, String.format("excludeAdsByConnectivity: Not connected, removing G Key or WebView campaign: %s", strCampaignId));
                            }

                            else {

                                Logger.d(TAG, String.format("excludeAdsByConnectivity: Not connected, keeping non-HTTP campaign: %s", strCampaignId));
                            }
                        }

                        else {

                            boolean isInstalled = hotKeyData != null && isPackageInstalled(packageManager, hotKeyData);

                            if (isInstalled) {

                                Logger.d(TAG, String.format("excludeAdsByConnectivity: Not connected, keeping installed A Key campaign: %s", strCampaignId));
                            }

                            else {

                                excludeAd = true;

                                Logger.d(TAG, String.format("excludeAdsByConnectivity: Not connected, removing A Key campaign: %s", strCampaignId));
                            }
                        }
                    }
                }

                if (!excludeAd) {

                    filteredList.add(ad);

                } else {

                    isConnected(state);
                }
            }
        }

        return filteredList;
    }

    /**
     * Logging helper that returns an empty string for a null campaign id.
     */
    private String getCampaignIdString(Ad ad) {
        Long campaignId = ad.getCampaignId();

        return campaignId == null ? "" : String.valueOf(campaignId);
    }

    /**
     * Ads flagged for all weekdays pass. Any other ad passes only if its flag for today's
     * Calendar.DAY_OF_WEEK is set. The day comes from calendarProvider and is read once for the
     * whole list.
     */
    protected List<Ad> filterByWeekDay(List<Ad> adsList) {

        List<Ad> filteredList = new ArrayList<Ad>();

        Calendar calendar = calendarProvider.getCalendar();

        for (Ad ad : adsList) {

            if (ad.isShowAllWeekDays()) {

                filteredList.add(ad);

            } else {
                switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.MONDAY: {
                        if (ad.isShowOnMonday()) {
                            filteredList.add(ad);
                        }
                        break;
                    }

                    case Calendar.TUESDAY: {
                        if (ad.isShowOnTuesday()) {
                            filteredList.add(ad);
                        }
                        break;
                    }

                    case Calendar.WEDNESDAY: {
                        if (ad.isShowOnWednesday()) {
                            filteredList.add(ad);
                        }
                        break;
                    }

                    case Calendar.THURSDAY: {
                        if (ad.isShowOnThursday()) {
                            filteredList.add(ad);
                        }
                        break;
                    }

                    case Calendar.FRIDAY: {
                        if (ad.isShowOnFriday()) {
                            filteredList.add(ad);
                        }
                        break;
                    }

                    case Calendar.SATURDAY: {
                        if (ad.isShowOnSaturday()) {
                            filteredList.add(ad);
                        }
                        break;
                    }

                    case Calendar.SUNDAY: {
                        if (ad.isShowOnSunday()) {
                            filteredList.add(ad);
                        }
                        break;
                    }
                }
            }
        }

        return filteredList;
    }

    /**
     * Ads with no day parts pass. For the others, the time is taken as minutes since midnight, and
     * an ad passes if any of its parts contains that time, with both ends inclusive. Example:
     * 14:30 is 870, which lies inside a part from 540 to 1020.
     */
    protected List<Ad> filterByDayParts(List<Ad> adsList) {
        List<Ad> filteredList = new ArrayList<Ad>();

        Calendar calendar = calendarProvider.getCalendar();

        for (Ad ad : adsList) {
            if (ad.getDayParts().isEmpty()) {
                filteredList.add(ad);
            } else {
                int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
                for (DayPart part : ad.getDayParts()) {
                    // A part whose start equals its end takes the wrapping branch below. No time
                    // can be both before the start and after the end, so such a part matches at
                    // every time.
                    if (part.getStart() < part.getEnd()) {
                        if (currentTime >= part.getStart() && currentTime <= part.getEnd()) {
                            filteredList.add(ad);
                            break;
                        }
                    } else {
                        // Day part wraps around midnight
                        if (currentTime < part.getStart() && currentTime > part.getEnd()) {
                            // Wrapping example: a part from 1320 to 360 runs from 22:00 to 06:00.
                            // At 120 (02:00) the time is not after 360, so the ad passes. At 720
                            // the time is before 1320 and after 360, so this part is skipped and
                            // the next part is tried.
                            continue;
                        } else {
                            filteredList.add(ad);
                            break;
                        }
                    }
                }
            }

        }

        return filteredList;
    }

    /**
     * Drops any ad whose campaign id has a stored deferred campaign record, such as one written
     * through saveDeferredCampaignInfo. A null or empty record list keeps the ad.
     */
    private List<Ad> filterByDeferredCampaigns(List<Ad> adsList, AdTriggerType triggetType) {

        List<Ad> filteredList = new ArrayList<Ad>();

        for (Ad ad : adsList) {
            List<DeferredCampaignInfo> deferredCampaigns = deferredCampaignDao.getByCampaignId(ad.getCampaignId());
            if (deferredCampaigns == null || deferredCampaigns.isEmpty()) {
                filteredList.add(ad);
            }
        }

        return filteredList;
    }

    /**
     * Returns true when the trigger should be blocked. That happens when trigger filtering is on
     * and the trigger value is not in the allowed list, or, for triggers other than in-app and
     * VALUE_SC, when a call is ringing or in progress. A SettingsException also blocks. Both
     * findAds and findAdsFiltered return an empty list when this is true.
     */
    private boolean isTriggerBlocked(AdTriggerType triggetType) {

        boolean filterAds = false;

        boolean hasTrigger = triggetType != null;

        boolean isProcessByPassTrigger = hasTrigger && triggetType.getValue() == AdTriggerType.VALUE_IN_APP;

        boolean isCustomTrigger = triggetType.getValue() == AdTriggerType.VALUE_SC;

        try {

            if (hasTrigger && commonSettings.isTriggerFilteringEnabled() && !isTriggerAllowed(triggetType.getValue())) {

                Logger.d(TAG, "Trigger is blocked, returning empty array");

                filterAds = true;

            } else if (!isProcessByPassTrigger && getCallState() != TelephonyManager.CALL_STATE_IDLE && !isCustomTrigger) {

                Logger.d(TAG, "Call ringing or ongoing, returning empty array");

                filterAds = true;
            }

        } catch (SettingsException e) {

            filterAds = true;
        }

        return filterAds;
    }

    /**
     * For each ad eligible for SMS activation, asks the ad whether this message's sender and body
     * match, and persists the ad when they do.
     */
    public void updateSmsActivatedAds(SMSData sms) {

        List<Ad> ads = adsDao.getSmsActivationAds();

        for (Ad ad : ads) {

            if (ad.containsSmsActivationNumberAndKeyWord(sms.getMsgFrom(), sms.getMsgBody())) {

                adsDao.updateAd(ad);
            }
        }
    }

    /**
     * Increments the click count in memory and persists it. A DbOpenException is swallowed, so the
     * stored count stays as it was while the object keeps the new value.
     */
    public void recordAdClick(Ad ad) {

        Integer clicks = ad.getAdCurrentClicks();

        clicks++;

        ad.setAdCurrentClicks(clicks);

        try {

            saveAd(ad);

        } catch (DbOpenException e) {

        }
    }

    /**
     * Null-tolerant debug dump that writes one log line per ad.
     */
    private void logAds(List<Ad> ads) {

        if (ads == null) {

            return;
        }

        for (Ad ad : ads) {

            Logger.d(TAG, ad.toString());
        }
    }

    /**
     * Checks only the minimum interval between EoC displays. shouldShowEoCAd also checks the daily
     * limit and the call count.
     */
    public boolean isEoCTimeAllowed() {

        if (!isEoCDisplayTimeReached()) {

            return false;
        }

        return true;
    }

    /**
     * True when the number of available ads is below getMaxAdsCached. A SettingsException gives
     * false.
     */
    public boolean canCacheMoreAds() {

        boolean result = false;

        try {

            if (adsDao.getAvailableAds().size() < subscriberSettings.getMaxAdsCached()) {

                result = true;
            }

        } catch (SettingsException e) {

        }

        return result;
    }

    /**
     * Runs the three clean-up steps in order: expire used-up ads, remove invalid ads, then delete
     * ad logs already sent.
     */
    public void cleanAds() {

        Logger.log(TAG, "Cleaning ads - started..");

        Logger.log(TAG, "Cleaning ads - checking expired");

        expireViewedAds();

        Logger.log(TAG, "Cleaning ads - removing not valid ads");

        removeInvalidAds();

        Logger.log(TAG, "Cleaning adlogs - removing ad logs");

        cleanupAdLogs();
    }

    public AdDeliveryHelper.AdCategory getAdCategory(Ad ad) {

        return deliveryHelper.getAdCategory(ad);
    }

    /**
     * Only EoC and Wi-Fi triggers are filtered here. Among them, an ad filterable by SMS
     * activation number is kept only when isActiveAfterSmsIn reports true, and other ads pass. For
     * any other trigger the input list is returned unchanged.
     */
    private List<Ad> filterBySmsActivation(List<Ad> adList, AdTriggerType triggerType) {

        List<Ad> filteredList = new ArrayList<>();

        boolean isFilterActivationNumberandKeyword = triggerType.getValue() == AdTriggerType.VALUE_EOC
                || triggerType.getValue() == AdTriggerType.VALUE_WIFI;

        if (isFilterActivationNumberandKeyword) {

            for (Ad ad : adList) {
                if (ad.isFilterableBySmsActivationNumber()) {

                    boolean isActiveAfterSmsIn = ad.isActiveAfterSmsIn();
                    if (isActiveAfterSmsIn) {

                        filteredList.add(ad);
                    }
                } else {
                    filteredList.add(ad);
                }
            }

            adList = filteredList;
        }

        return adList;
    }

    /**
     * Loads every stored ad, returning an empty list instead of throwing when the database cannot
     * be opened.
     */
    public List<Ad> getAdsOrEmpty() {

        List<Ad> availableAds;

        try {
            availableAds = adsDao.loadAds();
        } catch (DbOpenException e) {
            availableAds = new ArrayList<>();
        }

        return availableAds;
    }

    /**
     * Checks, in order, the minimum interval, the daily limit, and then the call count. The first
     * EoC ad of a day shows as soon as the first two checks pass. After that, the call count minus
     * one must be a multiple of getNumberOfCallsToShowAd: with 3, counts 1, 4 and 7 show an ad. A
     * count of 0 gives -1 % 3 = -1 in Java, so the result is false.
     */
    public boolean shouldShowEoCAd() {

        if (!isEoCDisplayTimeReached()) {

            return false;
        }

        if (isEoCDailyLimitReached()) {

            return false;
        }

        try {
            if (!adSystemSettings.isLastEoCAdDisplayDateTimeToday()) {

                return true;
            }

            int callCount = callsSettings.getPhoneCallDailyCount();

            if (--callCount % adSystemSettings.getNumberOfCallsToShowAd() == 0) {

                return true;
            }
        } catch (SettingsException e) {

            return false;
        }

        return false;
    }

    /**
     * Starts a rate-limited download with relax mode off.
     */
    public void downloadAds() {

        downloadAdsIfAllowed(false);
    }

    /**
     * The states treated as good enough for offline filtering: Wi-Fi, 4G and 3G.
     */
    private boolean isConnectedForAds(ConnectivityState.State state) {
        boolean isConnected = state != null && (state == ConnectivityState.State.CONNECTED_WIFI
                || state == ConnectivityState.State.CONNECTED_MOBILE_4G
                || state == ConnectivityState.State.CONNECTED_MOBILE_3G);

        return isConnected;
    }

    /**
     * Like isConnectedForAds, but also accepts 2G.
     */
    private boolean isConnected(ConnectivityState.State state) {
        boolean isConnected = state != null && (state == ConnectivityState.State.CONNECTED_WIFI
                || state == ConnectivityState.State.CONNECTED_MOBILE_4G
                || state == ConnectivityState.State.CONNECTED_MOBILE_3G
                || state == ConnectivityState.State.CONNECTED_MOBILE_2G);

        return isConnected;
    }

    /**
     * Saves an ad to the gallery, evicting one first if needed. When the non-favourite ads number
     * at least getMaxAdsGallery, the least recently seen one is unsaved. Eviction runs before the
     * already-saved check, so it also happens when the ad was saved already. Storage and settings
     * errors end the call silently.
     */
    public void addToGallery(Ad ad) {

        List<Ad> allAds = getAllAds();
        List<Ad> unsavedAndOthers = new ArrayList<Ad>();

        for (Ad item : allAds) {
            if (!item.isFavourite()) {
                unsavedAndOthers.add(item);
            }
        }

        try {
            if (subscriberSettings.getMaxAdsGallery() <= unsavedAndOthers.size() && !unsavedAndOthers.isEmpty()) {

                // Sorts in ascending order of last-seen date, so index 0 is the least recently
                // seen ad. Any pair with a null date compares as equal.
                Collections.sort(unsavedAndOthers, new Comparator<Ad>() {

                    public int compare(Ad o1, Ad o2) {
                        if (o1.getLastSeen() != null && o2.getLastSeen() != null) {

                            return o1.getLastSeen().compareTo(o2.getLastSeen());

                        } else {

                            return 0;
                        }
                    }
                });

                Ad toUnmarkAd = unsavedAndOthers.get(0);

                Logger.log(TAG, "Removed " + toUnmarkAd.getId() + " from gallery.");

                toUnmarkAd.setSaved(false);
                try {
                    saveAd(toUnmarkAd);

                } catch (DbOpenException e) {

                    return;
                }

            }

            if (ad.getSaved()) {
                return;
            }

            ad.setSaved(true);
            try {

                saveAd(ad);

            } catch (DbOpenException e) {

                return;
            }

        } catch (SettingsException e) {

            return;
        }
    }

    /**
     * Looks up a single row id through the batch DAO method; returns null when nothing matches.
     */
    public Ad getAdById(Long id) {

        List<Ad> ads;
        List<Long> adIds = new ArrayList<Long>();
        adIds.add(id);

        ads = adsDao.getAdsByIds(adIds);

        Ad selectedAd = null;

        if (ads != null && ads.size() > 0) {

            selectedAd = ads.get(0);
        }

        return selectedAd;
    }

    public Ad getLatestAd() {
        return adsDao.getLatestAd();
    }

    /**
     * Like findAds, but works on a list the caller supplies and takes a mask of SKIP_ flags. It
     * still returns an empty list when the trigger is blocked or a setting cannot be read.
     */
    public List<Ad> findAdsFiltered(AdTriggerType triggerType, Long campaignId, List<Ad> adsList, int filterMask) {

        boolean isTriggerBlocked = isTriggerBlocked(triggerType);

        if (isTriggerBlocked) {

            return new ArrayList<Ad>();

        } else {

            try {

                return applyFilters(triggerType, campaignId, adsList, filterMask);
            } catch (SettingsException e) {

                return new ArrayList<Ad>();
            }
        }
    }

    private boolean hasFlag(int flags, int flag) {

        return (flags & flag) != 0;
    }

    /**
     * Runs the filters in a fixed order, each one taking the previous result: trigger types, day
     * parts, weekdays, location, connectivity, required apps, call duration, ad group timing, host
     * app inactivity, country, SMS activation, broken links and deferred campaigns. The
     * SettingsException this method declares comes from reading the minimum call length for the
     * call-duration filter.
     */
    private List<Ad> applyFilters(AdTriggerType triggerType, Long campaignId, List<Ad> adsList, int filterMask) throws SettingsException {

        if (!hasFlag(filterMask, SKIP_TRIGGER_TYPES)) {

            adsList = filterByTriggerTypes(adsList);
        }

        if (!hasFlag(filterMask, SKIP_DAY_PARTS)) {

            adsList = filterByDayParts(adsList);
        }

        if (!hasFlag(filterMask, SKIP_WEEKDAYS)) {

            adsList = filterByWeekDay(adsList);
        }

        if (!hasFlag(filterMask, SKIP_LOCATION)) {

            adsList = filterByLocation(adsList);
        }

        if (!hasFlag(filterMask, SKIP_CONNECTIVITY)) {

            adsList = filterByConnectivity(adsList);
        }

        if (!hasFlag(filterMask, SKIP_REQUIRED_APPS)) {

            adsList = filterByRequiredApps(adsList);
        }

        if (!hasFlag(filterMask, SKIP_CALL_DURATION)) {

            adsList = filterByCallDuration(adsList, triggerType, campaignId, adSystemSettings.getMinLengthCallAdDisplay());
        }

        if (!hasFlag(filterMask, SKIP_AD_GROUP_TIMING)) {

            adsList = filterByAdGroupTiming(adsList);
        }

        if (!hasFlag(filterMask, SKIP_HOST_APP_INACTIVE)) {

            adsList = filterByHostAppInactiveDays(adsList);
        }

        if (!hasFlag(filterMask, SKIP_COUNTRY)) {

            adsList = filterByCountry(adsList, triggerType);
        }

        if (!hasFlag(filterMask, SKIP_SMS_ACTIVATION)) {

            adsList = filterBySmsActivation(adsList, triggerType);
        }

        if (!hasFlag(filterMask, SKIP_BROKEN_LINKS)) {

            adsList = filterBrokenCampaignLinks(adsList);
        }

        if (!hasFlag(filterMask, SKIP_DEFERRED_CAMPAIGNS)) {

            adsList = filterByDeferredCampaigns(adsList, triggerType);
        }

        return adsList;
    }

    /**
     * One RoamingFilter reads the roaming state once for the whole list. Each ad applies it to its
     * trigger types and is kept only if at least one trigger type remains.
     */
    private List<Ad> filterByTriggerTypes(List<Ad> ads) {
        RoamingFilter roamingFilter = new RoamingFilter(context);

        List<Ad> filteredList = new ArrayList<>();

        for (Ad ad: ads) {
            ad.filterAdTriggerTypes(roamingFilter);

            if (ad.getAdTriggerTypes().size() > 0) {
                filteredList.add(ad);
            }
        }

        return filteredList;
    }

    /**
     * Ads without a group id pass. An ad with a group id passes only if the group is stored and
     * its isNowTooEarly check against the group's last event date returns false. A missing group
     * drops the ad, and any settings or database error empties the whole result.
     */
    private List<Ad> filterByAdGroupTiming(List<Ad> ads) {

        List<Ad> filteredList = new ArrayList<>();

        try {

            Map<Object, AdGroup> adGroups = adGroupDao.getAdGroupsById();

            try {

                for (Ad ad : ads) {

                    String adGroupId = ad.getAdGroupId();

                    boolean hasAdGroupId = !StringUtils.isEmpty(adGroupId);

                    AdGroup adGroup = hasAdGroupId && adGroups != null && !adGroups.isEmpty()
                            ? adGroups.get(adGroupId)
                            : null;

                    boolean isValid = !hasAdGroupId || (adGroup != null && !adGroup.isNowTooEarly(commonSettings.getLastEventDateForGroup(adGroupId)));

                    if (isValid) {

                        filteredList.add(ad);
                    }
                }

            } catch(SettingsException se) {

                filteredList = new ArrayList<>();
            }

        } catch(DbOpenException de) {

            filteredList = new ArrayList<>();
        }

        return filteredList;
    }

    /**
     * Ads with hot key G whose hotKeyData starts with the campaign-link prefix, ignoring case, are
     * kept only if the link's last path segment parses as a long equal to the real campaign id of
     * some in-app ad. Example: a link ending in /42 survives only when an in-app ad has real
     * campaign id 42. An empty or non-numeric segment drops the ad, and all other ads pass.
     */
    private List<Ad> filterBrokenCampaignLinks(List<Ad> ads) {

        List<Ad> filteredList = new ArrayList<>();

        // Link targets come from the stored in-app trigger ads, not from the list being filtered.
        List<Ad> linkTargetAds = adsDao.getAdsForTrigger(new AdTriggerType(AdTriggerType.VALUE_IN_APP));

        List<Long> linkTargetIds = new ArrayList<>();

        for (Ad ad : linkTargetAds) {

            linkTargetIds.add(ad.getRealCampaignId());
        }

        for (Ad ad : ads) {

            if (hasHotKey(ad, "G")) {

                String hotKeyData = ad.getHotKeyData();

                boolean isCampaignLink = hotKeyData != null && hotKeyData.toLowerCase().startsWith("callator://campaign/");

                if (isCampaignLink) {

                    Uri uri = Uri.parse(hotKeyData);

                    if (uri != null) {

                        String lastPathSegment = uri.getLastPathSegment();

                        if (!TextUtils.isEmpty(lastPathSegment)) {

                            try {

                                Long targetId = Long.valueOf(lastPathSegment);

                                if (linkTargetIds.contains(targetId)) {

                                    filteredList.add(ad);

                                    continue;
                                }

                                Logger.d(TAG, String.format("Broken campaign link for campaign: %d (real target id: %d)",
                                        ad.getCampaignId(), targetId));

                            } catch (NumberFormatException e) {

                                e.printStackTrace();
                            }
                        }
                    }

                    continue;
                }
            }

            filteredList.add(ad);
        }

        return filteredList;
    }

    /**
     * Unlike downloadAdsIfAllowed, this does not call canMakeRequestNow. If a resource flag
     * disables permission dialogs, it downloads without recording permission. Otherwise it asks
     * once, stores a grant in permissionGranted, and downloads only if permission was granted.
     */
    public void requestPermissionsAndDownload() {

        if (!permissionGranted) {

            if (Boolean.valueOf(context.getResources().getBoolean(R.bool.callator_disable_permission_dialogs))) {

                downloadAdsSafely(false);

            } else {

                CallatorPermissionResponse response = null;

                try {

                    response = CallatorPermission.getPermission(context, CallatorPermissionConst.PERMISSIONS, 123, "" , "").call();
                } catch (InterruptedException e) {

                    Logger.logException(e);
                }

                // If the permission call is interrupted, the response stays null and the
                // permission counts as not granted.
                permissionGranted = response != null && response.isGranted();

                if (permissionGranted) {

                    downloadAdsSafely(false);
                }
            }

        } else {

            downloadAdsSafely(false);
        }
    }

    /**
     * Despite the parameter name, the ids are matched as campaign ids. Each matching ad is
     * terminated and counted, and CDN records are removed for every id given, including ids with
     * no stored ad. Returns the number of ads terminated.
     */
    public int terminateAds(List<Long> toTerminateAdIds) {
        int result = 0;

        List<Ad> toTerminateAds = adsDao.getAdsByCampaignIds(toTerminateAdIds);

        for (Ad toTerminateAd : toTerminateAds) {
            Logger.log(TAG, String.format("Terminating ad [rowId = %s, adId = %s, campaignId = %s]",
                    toTerminateAd.getId(), toTerminateAd.getAdId(), toTerminateAd.getCampaignId()));

            adsDao.terminateAd(toTerminateAd);

            result++;
        }

        AdStorageHelper.getInstance().removeCdnCampaignRecordByCids(context, toTerminateAdIds);

        return result;
    }

    /**
     * Reads the host app inactive-since timestamp from the default shared preferences, defaulting
     * to the current time when it is absent. Keeps the ads whose containsHostAppInactiveDays
     * accepts that date.
     */
    private List<Ad> filterByHostAppInactiveDays(List<Ad> ads) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long inactiveSinceTimestamp = preferences.getLong("host_app_inactive_days", new Date().getTime());
        List<Ad> filteredList = new ArrayList<>();
        Date inactiveDaysSinceDate = new Date(inactiveSinceTimestamp);
        for (Ad ad : ads) {
            if (!ad.containsHostAppInactiveDays(inactiveDaysSinceDate)) {
                continue;
            }
            filteredList.add(ad);
        }
        return filteredList;
    }


    /**
     * Candidates first go through the full trigger pipeline. Then ads with package name targeting
     * must contain the given package, while untargeted ads stay.
     */
    public Ad findAdToShowForUninstall(String packageName) {

        List<Ad> ads = getAdsForTrigger(new AdTriggerType(AdTriggerType.VALUE_UNINSTALL));

        Logger.d(TAG, "findAdToShowForUninstall: Unfiltered list follows");
        logAds(ads);

        List<Ad> filteredAds = filterByPackageName(ads, packageName);

        Logger.d(TAG, "findAdToShowForUninstall: Filtered list follows");
        logAds(filteredAds);

        Ad adToUse = pickAd(filteredAds);

        return adToUse;
    }

    private List<Ad> filterByPackageName(List<Ad> ads, String packageName) {
        List<Ad> filteredList = new ArrayList<>();
        for (Ad ad : ads) {
            if (!ad.hasPackageNameTargeting()) {
                filteredList.add(ad);
                continue;
            }

            if (ad.containsPackageName(packageName)) {
                filteredList.add(ad);
            }
        }
        return filteredList;
    }

    /**
     * Passes campaign id 0 to the pipeline, which only the call-duration filter reads.
     */
    private List<Ad> getAdsForTrigger(AdTriggerType adTriggerType) {

        return findAdsByTrigger(adTriggerType, 0L);
    }

    /**
     * Returns an empty list once today's display count reaches getDailyLimit, for example 5 shown
     * with a limit of 5. Otherwise it filters with findAds and sorts with lastSeenComparator so
     * that pickAd sees the preferred ad first. A SettingsException also gives an empty list.
     */
    private List<Ad> findAdsByTrigger(AdTriggerType adTriggerType, Long campaignId) {

        try {

            List<Ad> ads;

            if (adsDao.getTodayDisplayCount() < subscriberSettings.getDailyLimit()) {

                ads = findAds(adTriggerType, campaignId);

                Collections.sort(ads, lastSeenComparator);

            } else {

                ads = new ArrayList<Ad>();
            }

            return ads;

        } catch (SettingsException e) {

            return new ArrayList<Ad>();
        }
    }

    /**
     * Generic path: findAdsByTrigger with campaign id 0, then pickAd. Returns null when no ad
     * qualifies.
     */
    public Ad findAdToShow(AdTriggerType adTriggerType) {

        List<Ad> ads = getAdsForTrigger(adTriggerType);

        logAds(ads);

        return pickAd(ads);
    }

    /**
     * Same as findAdToShow, but passes the caller's campaign id on to the call-duration filter.
     */
    public Ad findAdToShowForTrigger(AdTriggerType triggerType, Long campaignId) {

        List<Ad> ads = findAdsByTrigger(triggerType, campaignId);

        logAds(ads);

        Ad adToUse = pickAd(ads);

        return adToUse;
    }

    public Ad findAdForCall(String number, Long campaignId, CallDirection direction) {

        return findAdForCallWithValidator(number, campaignId, direction, true/*validate*/);
    }

    /**
     * With validate false, the trigger gets a validator that rejects ads with hot key SUR_KEY and
     * WEB_VIEW ads; with true, the trigger's own validator stays. Candidates are then narrowed to
     * ads that target the number for the given direction.
     */
    public Ad findAdForCallWithValidator(String number, Long campaignId, CallDirection direction, boolean validate) {

        AdTriggerType trigger = new AdTriggerType(AdTriggerType.VALUE_EOC_DESTINATION_NUMBER);

        if (!validate) {

            trigger.setAdValidator(new AdValidator() {
                @Override
                public boolean isValid(Ad ad) {

                    return !"SUR_KEY".equals(ad.getHotKey()) && !"WEB_VIEW".equals(ad.getAdType());
                }
            });
        }

        List<Ad> ads = findAdsByTrigger(trigger, campaignId);

        logAds(ads);

        List<Ad> filteredAds = filterByDestinationNumber(ads, number, direction);

        Ad adToUse = pickAd(filteredAds);

        return adToUse;
    }

    /**
     * Keeps the ads whose containsDestinationNumber accepts both the number and the direction.
     */
    protected List<Ad> filterByDestinationNumber(List<Ad> ads, String number, CallDirection direction) {
        List<Ad> filteredList = new ArrayList<>();

        for (Ad ad : ads) {
            if (!ad.containsDestinationNumber(number, direction)) {
                continue;
            }

            filteredList.add(ad);
        }

        return filteredList;
    }

    public Ad findAdForCallEnded(String number, Long campaignId) {

        return findAdForCallEndedWithValidator(number, campaignId, true/*validate*/);
    }

    /**
     * Same pattern with the VALUE_SC trigger. The relaxed validator rejects only SUR_KEY ads, so
     * web view ads stay eligible, and the number check ignores direction.
     */
    public Ad findAdForCallEndedWithValidator(String number, Long campaignId, boolean validate) {

        AdTriggerType trigger = new AdTriggerType(AdTriggerType.VALUE_SC);

        if (!validate) {

            trigger.setAdValidator(new AdValidator() {
                @Override
                public boolean isValid(Ad ad) {

                    return !"SUR_KEY".equals(ad.getHotKey());
                }
            });
        }

        List<Ad> ads = findAdsByTrigger(trigger, campaignId);

        logAds(ads);

        List<Ad> filteredAds = filterByNumber(ads, number);

        Ad adToUse = pickAd(filteredAds);

        return adToUse;
    }

    protected List<Ad> filterByNumber(List<Ad> ads, String number) {
        List<Ad> filteredList = new ArrayList<>();

        for (Ad ad : ads) {
            if (!ad.containsDestinationNumber(number)) {
                continue;
            }

            filteredList.add(ad);
        }

        return filteredList;
    }

    /**
     * Only EoC and EoC-destination-number triggers are filtered, using each ad's
     * isValidCallDuration with the campaign id and the minimum call length. A null trigger or any
     * other trigger returns the list unchanged.
     */
    protected List<Ad> filterByCallDuration(List<Ad> adList, AdTriggerType triggerType, Long campaignId, int minLengthCallAdDisplay) {

        if (triggerType != null) {

            boolean isCallTypeFilterable = triggerType.getValue() == AdTriggerType.VALUE_EOC ||
                    triggerType.getValue() == AdTriggerType.VALUE_EOC_DESTINATION_NUMBER;

            List<Ad> filteredList = new ArrayList<>();

            if (isCallTypeFilterable) {

                for (Ad ad : adList) {

                    boolean isValidCallDuration = ad.isValidCallDuration(campaignId, minLengthCallAdDisplay);
                    if (isValidCallDuration) {
                        filteredList.add(ad);
                    }
                }

                adList = filteredList;
            }
        }

        return adList;
    }

    /**
     * Core of every lookup. A blocked trigger returns an empty list; otherwise the stored ads for
     * the trigger run through all filters with mask 0.
     */
    public List<Ad> findAds(AdTriggerType triggerType, Long campaignId) {

        boolean isTriggerBlocked = isTriggerBlocked(triggerType);

        if (isTriggerBlocked) {

            return new ArrayList<Ad>();
        }

        List<Ad> ads = adsDao.getAdsForTrigger(triggerType);

        try {

            return applyFilters(triggerType, campaignId, ads, 0);

        } catch (SettingsException e) {

            return new ArrayList<Ad>();
        }
    }

    /**
     * In-app trigger candidates are matched against the tags, requiring all or any of them
     * according to matchAllTags. Ads with hot key SUR_KEY and WEB_VIEW ads are then removed unless
     * allowed.
     */
    public Ad findAdForTags(String [] tags, boolean matchAllTags, boolean allowSurveyAndWebView) {

        List<Ad> unfilteredTagTriggeredAds = getAdsForTrigger(new AdTriggerType(AdTriggerType.VALUE_IN_APP));

        logAds(unfilteredTagTriggeredAds);

        List<Ad> tagHit = filterByTags(unfilteredTagTriggeredAds, tags, matchAllTags);

        Ad adToShow = pickAd(allowSurveyAndWebView ? tagHit : excludeSurveyAndWebViewAds(tagHit));

        return adToShow;
    }

    /**
     * With an SSID, ads targeted at other networks are dropped and untargeted ads stay. Without
     * one, only untargeted ads stay. The value 2 is passed to the ad's SSID methods as the trigger
     * type.
     */
    public Ad findAdForWifiConnect(String ssid) {

        final boolean validSsid = !TextUtils.isEmpty(ssid);
        List<Ad> unfilteredAdsForTrigger = getAdsForTrigger(new AdTriggerType(AdTriggerType.VALUE_WIFI));

        Logger.d(TAG, "findAdToShowForWifiConnect: Unfiltered list follows");
        logAds(unfilteredAdsForTrigger);

        List<Ad> filteredAdsForTrigger = validSsid
                ? adLogForWifiMsg("findAdToShowForWifiConnect: Excluding ads specifically targeted towards other networks",
                        filterByWifiSsid(2, unfilteredAdsForTrigger, ssid))
                : adLogForWifiMsg("findAdToShowForWifiConnect: No SSID found, Excluding all targeted ads",
                filterByNoWifiTarget(2, unfilteredAdsForTrigger));

        Logger.d(TAG, "findAdToShowForWifiConnect: Filtered list follows");
        logAds(filteredAdsForTrigger);

        Ad adToUse = pickAd(filteredAdsForTrigger);

        return adToUse;
    }

    /**
     * Unlike a Wi-Fi connect, untargeted ads never qualify. A null or empty SSID list yields no
     * ad; otherwise only ads targeting at least one listed SSID stay. The value 16 is passed as
     * the trigger type.
     */
    public Ad findAdForWifiAvailable(ArrayList<String> ssidList) {
        final boolean validSsidList = (ssidList != null && ssidList.size()>0) ? true: false;
        List<Ad> unfilteredAdsForTrigger = getAdsForTrigger(new AdTriggerType(AdTriggerType.VALUE_WIFI_AVAILABLE));

        Logger.d(TAG, "findAdToShowForWifiAvailable: Unfiltered list follows");
        logAds(unfilteredAdsForTrigger);

        List<Ad> filteredAdsForTrigger = validSsidList
                ? adLogForWifiMsg("findAdToShowForWifiAvailable: Excluding ads specifically targeted towards other networks",
                filterByWifiSsidList(16, unfilteredAdsForTrigger, ssidList))

                : adLogForWifiMsg("findAdToShowForWifiAvailable: No SSID list and untargeted ads do not qualify, Excluding all ads",
                new ArrayList<Ad>());

        Logger.d(TAG, "findAdToShowForWifiAvailable: Filtered list follows");
        logAds(filteredAdsForTrigger);

        Ad adToUse = pickAd(filteredAdsForTrigger);

        return adToUse;
    }

    /**
     * Takes the head of the list, which findAdsByTrigger sorted by last seen. With two or more
     * ads, if the head's campaign is the one shown last, the second ad is taken instead. Example:
     * [c7, c9] after showing c7 returns c9. An empty list gives null. With two or more ads, the
     * head's campaign id must be non-null.
     */
    public Ad pickAd(List<Ad> adsList) {
        Ad adToUse;

        if (adsList.isEmpty()) {

            adToUse = null;
        } else if (adsList.size() == 1) {

            adToUse = adsList.get(0);

        } else {
            // Avoid showing the same campaign twice in a row
            Long latestCampaignId = adsDao.getLastShownCampaignId();
            if (adsList.get(0).getCampaignId().equals(latestCampaignId)) {

                adToUse = adsList.get(1);
            } else {

                adToUse = adsList.get(0);
            }
        }
        return adToUse;
    }

    /**
     * Incoming SMS path: candidates must match the sender's short code and a keyword in the
     * message body. Returns null when none match.
     */
    public Ad findAdForSms(SMSData smsData) {

        List<Ad> unfilteredTagTriggeredAds = getAdsForTrigger(new AdTriggerType(AdTriggerType.VALUE_SMS_IN));

        logAds(unfilteredTagTriggeredAds);

        List<Ad> smsHit = filterBySmsShortCode(unfilteredTagTriggeredAds, smsData);

        if (smsHit.isEmpty()) return null;

        Ad adToShow = pickAd(smsHit);

        return adToShow;
    }

    /**
     * With includeMultipleTags every tag must match; otherwise at least one must. Example: for
     * tags [a, b] and an ad tagged only a, the count is 1, so the ad is dropped in all mode and
     * kept in any mode. An empty tag array keeps every ad in all mode and none in any mode.
     */
    protected List<Ad> filterByTags(List<Ad> ads, String[] tags, boolean includeMultipleTags) {
        List<Ad> filteredList = new ArrayList<Ad>();

        for (Ad ad : ads) {
            int tagCount = 0;
            for (String tag : tags) {
                if (ad.containsTag(tag)) {
                    tagCount++;
                }
            }

            if (includeMultipleTags && tagCount == tags.length) {

                filteredList.add(ad);

            } else if (!includeMultipleTags && tagCount > 0) {

                filteredList.add(ad);
            }
        }
        return filteredList;
    }

    /**
     * Keeps the ads whose short code and keyword match the message sender and body.
     */
    protected List<Ad> filterBySmsShortCode(List<Ad> ads, SMSData smsData) {

        List<Ad> filteredList = new ArrayList<>();

        for (Ad ad : ads) {

            if (ad.containsSmsShortCodeAndKeyword(smsData.getMsgFrom(), smsData.getMsgBody())) {

                filteredList.add(ad);
            }
        }

        return filteredList;
    }

    /**
     * Keeps ads with no SSID targeting for this trigger type, and ads whose targeting contains the
     * SSID.
     */
    private  List<Ad> filterByWifiSsid(int triggerType, List<Ad> ads, String ssid) {
        List<Ad> filteredList = new ArrayList<>();

        for (Ad ad : ads) {
            if (!ad.hasWifiSsidMatch(triggerType) || ad.containsWifiSsid(triggerType, ssid)) {
                filteredList.add(ad);
            }
        }

        return filteredList;
    }

    /* Keep only ads whose SSID targeting matches one of the given SSIDs; ads without SSID targeting are excluded */
    private List<Ad> filterByWifiSsidList(int triggerType, List<Ad> ads, ArrayList<String> ssidList) {
        List<Ad> filteredList = new ArrayList<>();

        for (Ad ad : ads) {
            if (ad.hasWifiSsidMatch(triggerType) && ad.containsAnyOfTheseSsids(triggerType,ssidList)) {
                filteredList.add(ad);
            }
        }

        return filteredList;
    }
    /* when incoming SSID could not be determined, use only ads that have no SSID targeting */
    private List<Ad> filterByNoWifiTarget(int triggerType, List<Ad> ads) {
        List<Ad> filteredList = new ArrayList<>();

        for (Ad ad : ads) {
            if (!ad.hasWifiSsidMatch(triggerType)) {
                filteredList.add(ad);
            }
        }

        return filteredList;
    }

    /**
     * Logs a message and passes the list through unchanged, so a ternary can log and choose in one
     * expression.
     */
    private List<Ad> adLogForWifiMsg(String s, List<Ad> filteredAdsForTrigger) {
        Logger.d(TAG, s);
        return filteredAdsForTrigger;
    }

    /**
     * Ads without a country code for this trigger value pass. The others pass only if their check
     * accepts the network country code, which may be null.
     */
    private List<Ad> filterByCountry(List<Ad> listForFilter, AdTriggerType triggerType) {
        List<Ad> filteredList = new ArrayList<>();
        String countryCode = getNetworkCountryCode();
        for (Ad ad : listForFilter) {
            if (!ad.hasCountryCode(triggerType.getValue())) {
                filteredList.add(ad);
                continue;
            }

            if (ad.checkFilterByCountryCode(triggerType.getValue(), countryCode)) {
                filteredList.add(ad);
            }
        }

        return filteredList;
    }

    /**
     * Matches the trigger value as an exact string against the comma-split allowed list, so "3,12"
     * allows 12 but not 1. An empty, null or unreadable setting allows nothing.
     */
    private boolean isTriggerAllowed(int triggerValue) {

        boolean allowed = false;

        try {

            String allowedTriggers = commonSettings.getTriggerFilteringAllowedTriggers();

            if (!TextUtils.isEmpty(allowedTriggers)) {

                allowed = Arrays.asList(allowedTriggers.split(",")).contains(String.valueOf(triggerValue));
            }

            if (!allowed) {

                Logger.d(TAG, String.format("Blocking trigger %d. Allowed triggers are: %s",
                        triggerValue, allowedTriggers == null ? "null" : allowedTriggers));
            }

        } catch (SettingsException e) {

        }

        return allowed;
    }

    /**
     * Counts the packages that have a launch intent. With stopAtFirst it returns 1 at the first
     * hit, which is all the negative check needs.
     */
    private int countInstalledPackages(PackageManager packageManager, String[] packageNames, boolean stopAtFirst) {

        int count = 0;

        for (String packageName : packageNames) {

            if (isPackageInstalled(packageManager, packageName)) {

                count++;

                if (stopAtFirst) {

                    return count;
                }
            }
        }

        return count;
    }

    /**
     * Installed here means launchable: a package without a launch intent counts as not installed.
     */
    private boolean isPackageInstalled(PackageManager packageManager, String packageName) {

        return packageManager.getLaunchIntentForPackage(packageName) != null;
    }

    /**
     * Location targeting needs latitude, longitude and radius all set; if any is null, the ad is
     * treated as untargeted.
     */
    private boolean hasLocationTargeting(Ad ad) {

        return ad.getLatitude() != null && ad.getLongitude() != null && ad.getRadius() != null;
    }

    /**
     * Replaces the DAO that the constructor built.
     */
    public void setAdLogDao(AdLogDao adLogDao) {
        this.adLogDao = adLogDao;
    }

    public void setAdsDao(AdsDao adsDao) {
        this.adsDao = adsDao;
    }

    public void saveDeferredCampaignInfo(DeferredCampaignInfo info) {
        deferredCampaignDao.save(info);
    }

    /**
     * Entry point for rate-limited downloads; it returns quietly when canMakeRequestNow refuses.
     * Permission handling matches requestPermissionsAndDownload, except that a grant is not stored
     * and an interrupt restores the thread's interrupt flag. afterRegisterSubscr is passed to
     * downloadNow as isRelax.
     */
    public void downloadAdsIfAllowed(boolean afterRegisterSubscr) {

        if (!canMakeRequestNow()) {

            return;
        }

        if (!permissionGranted) {

            if (Boolean.valueOf(context.getResources().getBoolean(R.bool.callator_disable_permission_dialogs))) {

                downloadAdsSafely(afterRegisterSubscr);

            } else {

                CallatorPermissionResponse response = null;

                try {

                    response = CallatorPermission.getPermission(context, CallatorPermissionConst.PERMISSIONS, 123, "" , "").call();
                } catch (InterruptedException e) {

                    Logger.logException(e);

                    Thread.currentThread().interrupt();
                }

                if (response != null && response.isGranted()) {

                    downloadAdsSafely(afterRegisterSubscr);
                }
            }

        } else {

            downloadAdsSafely(afterRegisterSubscr);
        }
    }

    /**
     * Catches every checked exception from downloadNow. Server, suspended and terminated
     * exceptions are logged; settings and database exceptions are dropped silently.
     */
    private void downloadAdsSafely(boolean afterRegisterSubscr) {

        try {

            downloadNow(afterRegisterSubscr);

        } catch (ServerException e) {

            Logger.logException(e);

        } catch (SuspendedException e) {

            Logger.logException(e);

        } catch (TerminatedException e) {

            Logger.logException(e);

        } catch (SettingsException e) {

        } catch (DbOpenException e) {

        }
    }

    /**
     * Maximum number of download attempts for one cloud messaging request before its flags are
     * reset.
     */
    private static final int ALLOWED_CM_DOWNLOADS = 3;

    /**
     * Returns at once when downloads are disabled. Otherwise, under SYNC_LOCK, it decides whether
     * this is a cloud messaging request, sizes the request and retries failed deliveries. It then
     * sends the request with logs attached, and either applies the response or maps its status
     * code to an exception or a logout. isRelax goes to the delivery helper and also skips the
     * final registration step.
     */
    public void downloadNow(boolean isRelax) throws ServerException, SuspendedException, SettingsException, TerminatedException {

        if (!AppUtils.isDownloadDisabled()) {

            String correlationId = UUID.randomUUID().toString();

            Logger.d(TAG, String.format("downloadNow(): beg with correlationId=%s", correlationId));

            synchronized (SYNC_LOCK) {

                boolean cmAttemptDownload = false;

                String cmCampaignIds = null;

                String cmContainsShowCamp = null;

                // Cloud messaging retry allows up to ALLOWED_CM_DOWNLOADS attempts, and this
                // attempt is counted before the request is sent. Example: with 2 prior attempts
                // this is the third; a fourth call finds 3, resets the flags and falls back to a
                // normal request. A CM request needs non-empty campaign ids, and the show-campaign
                // string is kept only when the show flag is set.
                if (adSystemSettings.getCloudMessagingAttemptDownload()) {

                    int attemptedDownloads = adSystemSettings.getCloudMessagingAttemptedDownloads();

                    Logger.d(TAG, String.format("Doing getAds in response to CM (tried already %d times)", attemptedDownloads));

                    if (attemptedDownloads < ALLOWED_CM_DOWNLOADS) {

                        adSystemSettings.setCloudMessagingAttemptedDownloads(attemptedDownloads + 1);

                        cmCampaignIds = adSystemSettings.getCloudMessagingCampaignIds();

                        cmAttemptDownload = !TextUtils.isEmpty(cmCampaignIds);

                        cmContainsShowCamp = adSystemSettings.isCloudMessagingShowCampaign() ? cmCampaignIds : null;

                    } else {

                        resetCloudMessagingFlags();
                    }
                }

                Logger.d(TAG, "Download - starting");

                // CM requests are sized by the number of campaign ids rather than by connectivity.
                int requiredAdsCount = cmAttemptDownload
                        ? calculateRequiredAdsCountCm(cmCampaignIds)
                        : calculateRequiredAdsCount();

                Logger.d(TAG, "Download - checking for pending failing items. Max: " + requiredAdsCount);

                // Failing records are cleaned up before the retry step, so records just removed
                // are not retried.
                deliveryHelper.setFromRegistration(isRelax);
                deliveryHelper.removeOldFailingRecords();
                deliveryHelper.removeFailingRecordsBeyondLimit();

                // Retries happen only on normal requests. Restored deliveries are saved, and the
                // count is recomputed because they now occupy cache slots.
                if (!cmAttemptDownload) {

                    List<AdDeliveryElement> deliveriesFromCache = deliveryHelper.retryFailingItems(requiredAdsCount);

                    if (deliveriesFromCache.size() > 0) {

                        Logger.d(TAG, String.format("Download - restored %d items", deliveriesFromCache.size()));

                        saveAds(deliveriesFromCache, false, correlationId);

                        requiredAdsCount = calculateRequiredAdsCount();
                    }
                }

                Logger.d(TAG, "Download - requiredAdReqest, requiredAdsCount: " + requiredAdsCount);

                List<AdLog> adLogsToSend = getAdLogsToSend();

                List<DeviceLog> deviceLogsToSend = getDeviceLogsToSend();

                Logger.log(TAG, "Download - number of logs to send " + adLogsToSend.size());

                // The count, the logs and the delivery ids to confirm all go in one request. The
                // correlation id is sent as a header and later attached to saved ads.
                List<Long> deliveryIdsToConfirm = deliveryHelper.getDeliveryIdsToConfirm();

                AdvertismentsMessageResponse response = null;
                ResponseStatusElement responseStatus = null;

                boolean isError = false;

                try {

                    Map<String, String> customHeaders = new HashMap<String, String>();

                    customHeaders.put("x-correlation-id", correlationId);

                    response = deliveryStore.requestAdvertisements(requiredAdsCount, adLogsToSend, deviceLogsToSend, deliveryIdsToConfirm, customHeaders);

                    responseStatus = response.getResponseStatus();

                } catch (SimCardException e) {

                    Logger.logException(e);

                    isError = true;
                }

                // A SIM error, a missing response or a missing status all end in
                // ServerException("SIM Error") below.
                if (!isError && response != null && responseStatus != null) {

                    // Success requires a status that is not a fault and has a code. Logs are
                    // marked as sent only at this point, so logs from a failed request are sent
                    // again next time.
                    if (!responseStatus.isFault() && !StringUtils.isEmpty(responseStatus.getCode())) {

                        adSystemSettings.resetNumberOfGetAdsAuthFailures();

                        resetCloudMessagingFlags();

                        updateTriggerFiltering(response.getAllowedTriggers());

                        markAdLogsSent(adLogsToSend);

                        markDeviceLogsSent(deviceLogsToSend);

                        subscriberSettings.saveSubscriber(response);

                        saveDownloadedAds(false, correlationId, cmContainsShowCamp, response);

                    } else {

                        // Status mapping: ER0011E throws SuspendedException. ER0009F logs out and
                        // throws TerminatedException. ER0027F, ER0018F or the fifth consecutive
                        // ER0008F logs out without throwing. Kill-switch codes are only logged,
                        // and any other code throws ServerException.
                        if ("ER0011E".equals(responseStatus.getCode())) {

                            throw new SuspendedException();
                        }

                        if ("ER0009F".equals(responseStatus.getCode())) {

                            logout(context);

                            throw new TerminatedException();
                        }

                        if ("ER0027F".equals(responseStatus.getCode())
                                || "ER0018F".equals(responseStatus.getCode())
                                || isReregistrationNeededForAuthFailure(responseStatus.getCode())) {

                            logout(context);

                            Logger.d(TAG, String.format("downloadNow(): end due to re-registration with correlationId=%s", correlationId));

                        } else if (!AppUtils.isKillSwitchCode(responseStatus.getCode())) {

                            String errCode = StringUtils.isEmpty(responseStatus.getCode()) ? "No Code" : responseStatus.getCode();

                            String errDesc = StringUtils.isEmpty(responseStatus.getDescription()) ? "No Description" : responseStatus.getDescription();

                            Logger.error(TAG, "Unknown download error - " +  errCode + " " + errDesc);

                            throw new ServerException(response);

                        } else {

                            Logger.d(TAG, "Kill switch kicked in - skipping getAds");
                        }
                    }

                } else {

                    throw new ServerException("SIM Error");
                }

                // Skipped in relax mode, and reached only when nothing above threw.
                if (!isRelax) {

                    CloudMessagingRegistrationService.finalizeRegistrationIfNeeded(context, adSystemSettings);
                }
            }

            Logger.d(TAG, String.format("downloadNow(): end with correlationId=%s", correlationId));

        }
    }

    /**
     * Only ER0008F counts. Each one increments a stored counter, and the fifth in a row (count 5
     * >= MAX_AUTH_FAILURES) resets the counter and returns true. Counts 1 to 4 return false, and a
     * successful download also resets the counter.
     */
    private boolean isReregistrationNeededForAuthFailure(String errCode) throws SettingsException {

        boolean needReregister = "ER0008F".equals(errCode);

        if (needReregister) {

            int count = adSystemSettings.incrementAndGetNumberOfGetAdsAuthFailures();

            if (count >= MAX_AUTH_FAILURES) {

                Logger.d(TAG, String.format("isReregistrationNeededForAuthFailure:Reregistering: %d>=%d", count, MAX_AUTH_FAILURES));

                adSystemSettings.resetNumberOfGetAdsAuthFailures();

                needReregister = true;

            } else {

                Logger.d(TAG, String.format("isReregistrationNeededForAuthFailure:Skipping: %d < %d", count, MAX_AUTH_FAILURES));

                needReregister = false;
            }
        }

        return needReregister;
    }

    /**
     * CM version of calculateRequiredAdsCount. The cap is the number of comma-separated campaign
     * ids, so "11,12,13" caps at 3. With 2 free cache slots it returns 2, and a full cache returns
     * 0.
     */
    private int calculateRequiredAdsCountCm(String allowedCampaignIdsStr) throws SettingsException {
        final String[] allowedCampaignIds = allowedCampaignIdsStr.split(",");

        final int maxAdsRequested = allowedCampaignIds.length;

        int availableAdsCount = adsDao.getAvailableAds().size();

        int allowedCount = subscriberSettings.getMaxAdsCached();

        int requiredAdsCount = allowedCount - availableAdsCount;

        Logger.d(TAG, String.format("calculateRequiredAdsCountCm: maxAdsCached:%d - availableAds:%d = requiredAdsCount:%d",
                allowedCount, availableAdsCount, requiredAdsCount));

        if (requiredAdsCount <= 0) {

            Logger.d(TAG, "calculateRequiredAdsCountCm: requiredAdsCount <= 0, returning 0");

            return 0;
        }

        Logger.d(TAG, String.format("calculateRequiredAdsCountCm: maxAdsRequested for CM = %d", maxAdsRequested));

        if (requiredAdsCount >= maxAdsRequested) {
            Logger.d(TAG, String.format("calculateRequiredAdsCountCm: requiredAdsCount:%d >= maxAdsRequested:%d, returning %d",
                    requiredAdsCount, maxAdsRequested, maxAdsRequested));
            return maxAdsRequested;
        }

        Logger.d(TAG, String.format("calculateRequiredAdsCountCm: returning %d", requiredAdsCount));

        return requiredAdsCount;
    }

    /**
     * Copies the delivery fields into a new Ad. Saved and favourite start as false, and each day
     * part is copied into the ad's own list. saveAds restores inherited values separately.
     */
    protected Ad toAd(AdDeliveryElement delivery) {

        Ad ad = new Ad();

        ad.setAdId(delivery.getAdId());
        ad.setCampaignId(delivery.getCampaignId());
        ad.setDeliveryId(delivery.getDeliveryId());
        ad.setAdEnd(delivery.getAdEnd());
        ad.setAdDailyLimit(delivery.getAdDailyLimit());
        ad.setAdFrequency(delivery.getAdFrequency());
        ad.setAdStart(delivery.getAdStart());
        ad.setAdType(delivery.getAdType());
        ad.setHotKey(delivery.getHotKey());
        ad.setHotKeyData(delivery.getHotKeyData());
        ad.setHotKeyData2(delivery.getHotKeyData2());
        ad.setCouponExpiryDate(delivery.getCouponExpiryDate());

        for (DayPartElement dayPartElement : delivery.getDayParts()) {
            DayPart dayPart = new DayPart();
            dayPart.setEnd(dayPartElement.getEnd());
            dayPart.setStart(dayPartElement.getStart());
            ad.getDayParts().add(dayPart);
        }

        ad.setPriority(delivery.getPriority());
        ad.setShowAllWeekDays(delivery.isShowAllWeekDays());
        ad.setShowOnFriday(delivery.isShowOnFriday());
        ad.setShowOnMonday(delivery.isShowOnMonday());
        ad.setShowOnSaturday(delivery.isShowOnSaturday());
        ad.setShowOnSunday(delivery.isShowOnSunday());
        ad.setShowOnThursday(delivery.isShowOnThursday());
        ad.setShowOnTuesday(delivery.isShowOnTuesday());
        ad.setShowOnWednesday(delivery.isShowOnWednesday());
        ad.setSaved(false);
        ad.setFavourite(false);
        ad.setOfferText(delivery.getOfferText());
        ad.setConsentMessage(delivery.getConsentMessage());
        ad.setSmsBody(delivery.getSmsBodyMessage());
        ad.setLatitude(delivery.getLatitude());
        ad.setLongitude(delivery.getLongitude());
        ad.setRadius(delivery.getRadius());
        ad.setAdMaxClicks(delivery.getAdMaxClicks());
        ad.setTimeout(delivery.getTimeout());
        ad.setVideoSkipTimeout(delivery.getVideoSkipTimeout());
        ad.setAdTriggerTypes(delivery.getAdTriggerTypes());
        ad.setCampaignType(delivery.getCampaignType());
        ad.setTags(delivery.getTags());
        ad.setReqApps(delivery.getReqApps());
        ad.setReqAppsNeg(delivery.getReqAppsNeg());
        ad.setCorrelationId(delivery.getCorrelationId());
        ad.setButtonText(delivery.getButtonText());
        ad.setRateType(delivery.getRateType());
        ad.setCallToActionButtonColour(delivery.getCallToActionButtonColour());
        ad.setCallToActionButtonTextColour(delivery.getCallToActionButtonTextColour());
        ad.setCallToActionButtonTextSize(delivery.getCallToActionButtonTextSize());
        ad.setCallToActionButtonFontName(delivery.getCallToActionButtonFontName());
        ad.setDisplayFormat(delivery.getDisplayFormat());
        ad.setNotificationHeader(delivery.getNotificationHeader());
        ad.setNotificationSubtext(delivery.getNotificationSubtext());
        ad.setAdGroupId(delivery.getAdGroupId());
        ad.setMuteAvailable(delivery.getMuteAvailable());
        ad.setMuteButtonContentColor(delivery.getMuteButtonContentColor());
        ad.setMuteButtonBackgroundColor(delivery.getMuteButtonBackgroundColor());
        ad.setMuteButtonFontSize(delivery.getMuteButtonFontSize());
        ad.setMuteButtonFontName(delivery.getMuteButtonFontName());
        ad.setMuteButtonText(delivery.getMuteButtonText());
        ad.setUnmuteButtonText(delivery.getUnmuteButtonText());
        ad.setStartsMuted(delivery.getStartsMuted());
        ad.setReferrer(delivery.getReferrer());
        ad.setTimeDisplayAvailable(delivery.getTimeDisplayAvailable());
        ad.setOverlaySize(delivery.getOverlaySize());
        ad.setRatio(delivery.getRatio());
        ad.setAdDelayTimerEnabled(delivery.getAdDelayTimerEnabled());
        ad.setAlignmentX(delivery.getAlignmentX());
        ad.setAlignmentY(delivery.getAlignmentY());
        ad.setOpenType(delivery.getOpenType());
        ad.setReminderNotificationEnabled(delivery.getReminderNotificationEnabled());
        ad.setRealCampaignId(delivery.getRealCampaignId());
        ad.setWebViewUrl(delivery.getWebViewUrl());
        ad.setTrackingImpressionUrlTemplate(delivery.getTrackingImpressionUrlTemplate());
        ad.setShowFloatingNotification(delivery.isShowFloatingNotification());

        return ad;
    }

    /**
     * Stores new deliveries in order, skipping any with a null campaign id or a campaign already
     * stored. If an ad has no content path or cannot be added, the method returns false at once
     * and later deliveries are not saved.
     */
    private boolean saveAds(List<AdDeliveryElement> adDeliveryList, boolean sendAdDownload, String correlationId) {

        if (adDeliveryList.size() > 0) {

            Logger.log(TAG, "getAdverts response with Data");
        }

        for (AdDeliveryElement ad : adDeliveryList) {

            Long campaignId = ad.getCampaignId();

            if (campaignId == null || adsDao.containsCampaign(campaignId)) {

                Logger.d(TAG, String.format("save: Skipping existing campaign cid = %s #cupd", campaignId));

                continue;
            }

            Ad adToSave = toAd(ad);

            boolean irvOk = adsDao.restoreInheritedValues(adToSave, ad.getInheritedValues());

            Logger.d(TAG, String.format("save: Inherited values restored for cid %s: %b #cupd", campaignId, irvOk));

            String contentPath = ad.getContentPath();

            boolean adCreated = !TextUtils.isEmpty(contentPath) && adsDao.addAd(adToSave, ad, contentPath);

            if (!adCreated) {

                Logger.d(TAG, "save: Couldnt add new ad #cupd");

                return false;
            }

            AdDisplayHelper.onAdSaved(adToSave);

            // Auto-display applies only to deliveries flagged by markAutoDisplay, and only when
            // the device is fully interactive or the ad uses a notification format.
            if (ad.isAutoDisplay()
                    && (isDeviceFullyInteractive(context)
                    || AdPostTracker.isNotificationFormat(ad.getDisplayFormat()))) {

                Logger.d(TAG, "save: Auto-displaying saved ad #cupd");

                ShowAdService.showAdAfterCmEvent(context, campaignId);
            }

            Long realCampaignId = ad.getRealCampaignId();

            if (realCampaignId != null) {

                // Older versions of the same real campaign are terminated
                List<Long> rcidCampaigns = adsDao.getCampaignIdsByRealCampaignId(realCampaignId);

                if (rcidCampaigns != null && !rcidCampaigns.isEmpty()) {

                    for (Long rcidCampaign : rcidCampaigns) {

                        // The campaign just saved also has this real campaign id, so it is
                        // excluded by comparing ids.
                        if (rcidCampaign.longValue() != campaignId.longValue()) {

                            Ad oldAd = CampaignHelperService.getAdFromCache(adsDao, rcidCampaign);

                            if (oldAd != null) {

                                Logger.d(TAG, String.format("save: Terminating old version %s when saving campaign %s (rcid:%s)",
                                        rcidCampaign, campaignId, realCampaignId));

                                adsDao.terminateAd(oldAd);
                            }
                        }
                    }
                }
            }

            Logger.d(TAG, String.format("save: Added new ad [adId = %s, campaignId = %s, rcid = %s] #cupd",
                    adToSave.getAdId(), adToSave.getCampaignId(), adToSave.getRealCampaignId()));

            // Tracking sends the campaign id as version and the real campaign id as campaignId.
            // deliveryChannel is FCM for CDN deliveries and GA otherwise.
            Bundle adSaveBundle = new Bundle();

            if (adToSave.getCampaignId() != null) {
                adSaveBundle.putLong("version", adToSave.getCampaignId());
            }

            if (adToSave.getRealCampaignId() != null) {
                adSaveBundle.putLong("campaignId", adToSave.getRealCampaignId());
            }

            adSaveBundle.putString("deliveryChannel", ad.isFromCdn() ? "FCM" : "GA");

            TrackingService.track(context, "ad_save", adSaveBundle, adToSave.getCorrelationId());
        }

        return true;
    }

    /**
     * Persists through updateAd. Several callers catch DbOpenException from this call.
     */
    public void saveAd(Ad ad) { adsDao.updateAd(ad); }

    /**
     * Persists the favourite flag, then tracks ad_favourite or ad_unfavourite with the same id
     * keys as ad_save. No event is sent if saving fails.
     */
    public void setFavourite(Ad ad, boolean isSave) {
        ad.setFavourite(isSave);

        try {
            saveAd(ad);
        } catch (DbOpenException e) {

            return;
        }

        Bundle adFavBundle = new Bundle();

        if (ad.getCampaignId() != null) {
            adFavBundle.putLong("version", ad.getCampaignId());
        }

        if (ad.getRealCampaignId() != null) {
            adFavBundle.putLong("campaignId", ad.getRealCampaignId());
        }

        if (isSave) {

            TrackingService.track(context, "ad_favourite", adFavBundle, ad.getCorrelationId());

        } else {

            TrackingService.track(context, "ad_unfavourite", adFavBundle, ad.getCorrelationId());
        }
    }

    /**
     * Applies a successful response in this order: drop failing records for terminated campaigns,
     * then prepare and save new deliveries, then terminate campaigns. Upgrade details and number
     * rules are stored unless relaxed. Ad groups are pruned and then saved, resources are cleaned
     * up, and listeners and the host inbox are notified.
     */
    public void saveDownloadedAds(boolean isRelax, String correlationId, String cmContainsShowCamp, AdvertismentsMessageResponse response) throws SettingsException {

        List<Long> rowsToDelete = response.getTerminatedCampaignIds();

        deliveryHelper.removeFailingRecordsForCampaigns(rowsToDelete);

        List<AdDeliveryElement> adDeliveryList = response.getAdDeliveries();

        if (adDeliveryList.size() > 0) {

            // Inherited values and auto-display marks are set before resources are downloaded and
            // ads are saved, because saveAds reads both.
            populateInheritedValues(adDeliveryList);

            markAutoDisplay(adDeliveryList, cmContainsShowCamp);

            deliveryHelper.downloadAdResourcesIfNecessary(adDeliveryList, null);
        }

        boolean adsHasTakenDesired = adDeliveryList.size() > 0;

        if (adsHasTakenDesired) {

            saveAds(adDeliveryList, true, correlationId);

        } else {

            Logger.log(TAG, "getAdverts response with no Data");
        }

        if (rowsToDelete != null && rowsToDelete.size() > 0) {

            terminateAds(rowsToDelete);
        }

        if (!isRelax) {

            commonSettings.setClientUpgradeDetails(response.getClientUpgradeDetails());

            clientDao.saveRules(response.getNumberAdRules());
        }

        // Pruning runs before the response's groups are saved, so the stale check covers only the
        // groups stored until now.
        AdService.removeStaleAdGroups(adsDao, deliveryHelper, adGroupDao, commonSettings);

        adGroupDao.saveAdGroups(response.getAdGroups());

        deliveryHelper.cleanupResources();

        AdDisplayHelper.onAdsChanged();

        HostApplication application = CallatorService.getHostApplication();

        if (application != null) {

            application.onRefreshInbox();
        }
    }


    /**
     * Parses the whole string as a single campaign id and flags the matching deliveries for
     * auto-display. A null or empty string flags nothing.
     */
    private void markAutoDisplay(List<AdDeliveryElement> adDeliveryList, String cmVisibleCampaignId) {

        if (!TextUtils.isEmpty(cmVisibleCampaignId)) {

            Long toDisplayCampaignId = Long.valueOf(cmVisibleCampaignId);

            for (AdDeliveryElement ad : adDeliveryList) {

                if (toDisplayCampaignId.equals(ad.getCampaignId())) {

                    ad.setAutoDisplay(true);
                }
            }
        }
    }

    /**
     * A stored group survives if a stored ad or a failing delivery references its id. Every other
     * group is removed together with its last event date, so when no ids are referenced, all
     * stored groups are removed.
     */
    public static void removeStaleAdGroups(AdsDao adsDao, AdDeliveryHelper deliveryHelper, StorageDao adGroupDao, CommonSettingsDao commonSettings) throws SettingsException {

        Set<String> adGroupIds = new HashSet<>();

        List<String> existingIds = adsDao.getAdGroupIds();

        if (existingIds != null && !existingIds.isEmpty()) {

            adGroupIds.addAll(existingIds);
        }

        List<String> pendingIds = deliveryHelper.getFailingItemsAdGroupIds();

        if (pendingIds != null && !pendingIds.isEmpty()) {

            adGroupIds.addAll(pendingIds);
        }

        for (AdGroup adGroup : adGroupDao.getAdGroups()) {

            if (!adGroupIds.isEmpty()) {

                if (adGroupIds.contains(adGroup.getId())) {

                    continue;
                }
            }

            commonSettings.removeLastEventDateForGroup(adGroup.getId());

            adGroupDao.removeAdGroup(adGroup);
        }
    }

    /**
     * Looks up an ad by campaign id; returns null when there is none or the database cannot be
     * opened.
     */
    public Ad getAdByCampaignId(Long id) {

        List<Ad> ads;

        List<Long> ids = new ArrayList<Long>();

        ids.add(id);

        Ad foundAd = null;

        try {

            ads = adsDao.getAdsByCampaignIds(ids);

            if (ads != null && ads.size() > 0) {

                foundAd = ads.get(0);
            }

        } catch (DbOpenException e) {

        }

        return foundAd;
    }


    /**
     * Captures the device's roaming state once, at construction, so a filter reused after a
     * roaming change still sees the old value.
     */
    public static class RoamingFilter {

        private final boolean roamingEnabled;

        public RoamingFilter(Context context) {

            roamingEnabled = NetworkUtils.isRoaming(context);
        }

        /**
         * An empty required status matches either state. Otherwise the status is parsed with
         * Boolean.parseBoolean, so only "true" in any letter case means roaming and any other text
         * means not roaming; the parsed value must equal the captured state.
         */
        public boolean matchesRoaming(AdTriggerType triggerType) {

            String reqRoamingStatus = triggerType.getRoamingStatus();

            boolean matches = TextUtils.isEmpty(reqRoamingStatus);

            if (!matches) {

                boolean storedRoaming = Boolean.parseBoolean(reqRoamingStatus);

                matches = roamingEnabled == storedRoaming;
            }

            return matches;
        }
    }

    /**
     * Returns the first count items as a subList view of the original list, or the list itself
     * when it is not longer than count. For example, 15 logs with a count of 12 give items 0 to
     * 11.
     */
    private <T> List<T> firstItems(List<T> list, int count) {

        return list.size() > count ? list.subList(0, count) : list;
    }

    /**
     * Null-safe hot key check, because the literal is the receiver of equals.
     */
    private boolean hasHotKey(Ad ad, String what) {

        return what.equals(ad.getHotKey());
    }
}
