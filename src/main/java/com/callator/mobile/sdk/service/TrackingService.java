/*
 * Turns a tracking event into a stored JSON record and, for activated accounts, schedules its
 * upload. The static track overloads put the call time, a random event key, the event name,
 * optional parameters and an optional correlation id into an Intent and enqueue it.
 * onHandleWorkImpl later rebuilds the event from those extras and adds subscriber and app UUIDs
 * from SubscriberSettingsDao, the time zone, connection details and device context. It serialises
 * a one-event TrackingInfoParent, saves it through AdStorageHelper after trimming stored records,
 * and schedules TrackingSubmissionService through JobHelper. onCreate must run before work is
 * handled, because it creates the settings DAO.
 */
package com.callator.mobile.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.service.tracking.ConnectivityState;
import com.callator.mobile.sdk.service.tracking.ConnectivityStateEx;
import com.callator.mobile.sdk.utils.ManifestMetaDataReader;
import com.callator.mobile.sdk.utils.PackageManagerHelper;
import com.callator.mobile.service.CallatorJobIntentService;
import com.callator.mobile.soap.Transport;
import com.callator.mobile.utils.AppUtils;
import com.callator.mobile.utils.DeviceInfo;
import com.callator.mobile.utils.LocationUtils;
import com.callator.mobile.utils.NetworkUtils;
import com.callator.mobile.utils.job.JobHelper;
import com.callator.mobile.utils.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Sends the statistics data to server using storage-retry pattern
 */
public class TrackingService extends CallatorJobIntentService {
    public static final String EVENT_OPT_OUT_SELECT = "optout_select";
    public static final String EVENT_AFTER_HOSTAPP_OPT_OUT = "optout_from_hostapp";

    public static final String EVENT_WEBVIEW_DISPLAY = "webview_display";

    public static final String EVENT_AD_DOWNLOADED_AND_SAVED = "ad_save";
    public static final String EVENT_AD_DISPLAY = "ad_display";

    public static final String EVENT_AD_NOTIFY = "ad_notify";
    public static final String EVENT_AD_FAVORITE = "ad_favourite";
    public static final String EVENT_AD_UNFAVORITE = "ad_unfavourite";

    /**
     * Property keys carried in an event's parameter Bundle. They become keys of
     * TrackingInfo.properties, because onHandleWorkImpl copies every Bundle entry unchanged.
     */
    public static final String EVENT_AD_PROP_GST1 = "gst1";
    public static final String EVENT_AD_PROP_GST2 = "gst2";
    public static final String EVENT_AD_PROP_GST3 = "gst3";
    public static final String EVENT_AD_PROP_GST4 = "gst4";
    public static final String EVENT_AD_PROP_GST5 = "gst5";
    public static final String EVENT_AD_PROP_PRESENTATION_ID = "presentationId";
    public static final String EVENT_AD_PROP_EXECUTED = "executed";
    public static final String EVENT_AD_PROP_TARGET = "target";
    public static final String EVENT_AD_PROP_TARGET_VALUE_APP = "APP";
    public static final String EVENT_AD_PROP_TARGET_VALUE_URI = "URI";
    public static final String EVENT_AD_PROP_TARGET_VALUE_GP = "GP";
    public static final String EVENT_AD_PROP_TIMESTAMP_OF_ACTION = "tsOfAction";

    public static final String EVENT_DAILY_STATUS = "daily_status";
    public static final String EVENT_DAILY_STATUS_PROP_HAS_ALL_PERMISSIONS = "hap";
    public static final String EVENT_DAILY_STATUS_PROP_HAS_READ_PHONE_STATE_PERMISSIONS = "hrpsp";
    public static final String EVENT_DAILY_STATUS_PROP_HAS_LOCATION_PERMISSIONS = "hlp";
    public static final String EVENT_DAILY_STATUS_PROP_HAS_SMS_PERMISSIONS = "hsp";
    public static final String EVENT_DAILY_STATUS_PROP_DISABLE_PERMISSION_DLG = "dpd";
    public static final String EVENT_DAILY_STATUS_PROP_HOOK_SOURCE = "hsr";

    public static final String KEY_CAMPAIGN_ID = "campaignId";
    public static final String KEY_ACKNOWLEDGED = "acknowledged";
    public static final String KEY_VERSION = "version";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_DISMISS_WITH_DELAY = "dismissWithDelay";
    public static final String KEY_DISMISS_WITH_X = "dismissWithX";

    public static final String EVENT_AD_SAVE_PROP_DELIVERY_CHANNEL = "deliveryChannel";
    public static final String EVENT_AD_SAVE_PROP_DELIVERY_CHANNEL_CM = "FCM";
    public static final String EVENT_AD_SAVE_PROP_DELIVERY_CHANNEL_GETADS = "GA";

    /**
     * getChannel picks one of the two channel values from the screen size class. The platform
     * value is sent as clientPlatform.
     */
    public static final String CONTEXT_CHANNEL_H = "ANDROID_HANDSET";
    public static final String CONTEXT_CHANNEL_T = "ANDROID_TABLET";
    public static final String CONTEXT_PLATFORM = "ANDROID";
    private static final String LOG_TAG = "TrackingService";
    private static final String QUOTE = "\"";

    public static final String EVENT_AD_PROP_CLICK_ATTRIBUTES = "cattr";
    public static final String EVENT_AD_META_FAILURE_PROP_CAMPAIGN_IDS = "cids";
    public static final String EVENT_AD_META_FAILURE = "ad_meta_failure";
    public static final String EVENT_GET_ADVERT_RESPONSE_WITH_NO_DATA = "getAdverts response with no Data";
    public static final String EVENT_GET_ADVERT_RESPONSE_WITH_DATA = "getAdverts response with Data";

    /**
     * Intent extra keys shared by track and onHandleWorkImpl. The class-name prefix keeps them
     * distinct from shorter extra names.
     */
    public static final String EXTRA_EVENT_TIME = TrackingService.class.getName() + "_EXTRA_EVENT_TIME";
    public static final String EXTRA_EVENT_KEY = TrackingService.class.getName() + "_EXTRA_EVENT_KEY";
    public static final String EXTRA_CORRELATION_ID = TrackingService.class.getName() + "_CORR_ID";
    public static final String EXTRA_EVENT = TrackingService.class.getName() + "_EXTRA_EVENT";
    public static final String EXTRA_PARAMS = TrackingService.class.getName() + "_EXTRA_OTHER_PARAMS_NAMES";
    /**
     * Created in onCreate. onHandleWorkImpl reads the subscriber UUID, the app UUID and the
     * activation flag from it.
     */
    private SubscriberSettingsDao subscriberSettings;

    /**
     * Treats the LARGE and XLARGE screen size classes as tablets, and every other size class as a
     * handset. Masking screenLayout isolates the size bits from the other layout flags packed into
     * the same int.
     */
    private boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Fills the client and device part of the record. If the app label or package version can't be
     * read, the error is logged and fixed placeholder text is used, so the event is still saved.
     * gridUuids is set only when a last known location exists; otherwise it keeps whatever value
     * TrackingInfoContext gave it.
     */
    private void fillContext(TrackingInfoContext context, String eventKey) {
        ManifestMetaDataReader manifestMetaDataReader = new ManifestMetaDataReader();
        context.eventKey = eventKey;
        context.channel = getChannel(this);
        try {
            context.clientName = manifestMetaDataReader.getApplicationLabel();
        } catch (PackageManagerHelper.ApplicationInfoNotAvailableException e) {
            Logger.logException(e);
            context.clientName = "Unknown - Can not read application info";
        }
        context.clientPackage = manifestMetaDataReader.getPackageName();
        context.clientPlatform = CONTEXT_PLATFORM;
        context.clientPlatformVersion = Build.VERSION.RELEASE;
        try {
            context.clientVersion = PackageManagerHelper.getPackageInfo().versionName;
        } catch (PackageManagerHelper.PackageInfoNotAvailableException e) {
            Logger.logException(e);
            context.clientVersion = "Unknown - Can not read package info";
        }
        context.sdkVersion = "5.1.0.3";
        context.make = DeviceInfo.getMake();
        context.model = DeviceInfo.getModel();

        Location location = LocationUtils.getLastLocation(this);
        if (location != null) {
            // Coordinates are masked and sent as strings
            String uuid1 = String.format("%s", location.getLatitude());
            String latitude = LocationUtils.maskLatitude(uuid1);
            String uuid2 = String.format("%s", location.getLongitude());
            String longitude = LocationUtils.maskLongitude(uuid2);
            context.gridUuids = new TrackingInfoGridUuids(latitude, longitude);
        }
    }

    private String getChannel(Context context) {
        String channel;
        if (isTablet(context)) {
            channel = CONTEXT_CHANNEL_T;
        } else {
            channel = CONTEXT_CHANNEL_H;
        }
        return channel;
    }

    /**
     * type gets the enum name of the connectivity state, and network gets the operator name only
     * when that name is non-empty. On Wi-Fi, details is the SSID. Otherwise, with an active
     * network, details is "typeName,type,subtypeName,subtype", with empty names replaced by "-",
     * for example "MOBILE,0,LTE,13". With no active network and no Wi-Fi state, details is not
     * set.
     */
    private void fillConnection(TrackingInfoConnection connection) {
        NetworkInfo activeNetwork = NetworkUtils.getActiveNetworkInfo(this);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        ConnectivityStateEx connectivityState = ConnectivityStateEx.valueOf(telephonyManager, activeNetwork);
        ConnectivityState.State currentState = connectivityState.getState();
        connection.type = currentState.name();

        String networkOperatorName = connectivityState.getOperatorName();
        if (!TextUtils.isEmpty(networkOperatorName)) {
            connection.network = networkOperatorName;
        }
        if (currentState == ConnectivityState.State.CONNECTED_WIFI) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            connection.details = getWifiDetails(wifiManager);

        } else if (activeNetwork != null) {
            String networkName = activeNetwork.getTypeName();
            if (TextUtils.isEmpty(networkName)) {
                networkName = "-";
            }
            int networkType = activeNetwork.getType();
            String subtypeName = activeNetwork.getSubtypeName();
            if (TextUtils.isEmpty(subtypeName)) {
                subtypeName = "-";
            }
            int subtype = activeNetwork.getSubtype();
            connection.details = String.format("%s,%d,%s,%d", networkName, networkType, subtypeName, subtype);
        }
    }

    /**
     * Returns the SSID without its surrounding quotes. Returns null when there is no connection
     * info or the SSID is empty.
     */
    private String getWifiDetails(WifiManager wifiManager) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
        String wifiDetails = stripQuotes(ssid);
        return wifiDetails;
    }

    /**
     * Removes one pair of surrounding double quotes, so the 6-character value made of quotes
     * around Home becomes Home. A string of length 2 or less, such as a bare pair of quotes, is
     * returned unchanged. Null or empty input yields null.
     */
    private String stripQuotes(String str) {
        if (!TextUtils.isEmpty(str)) {
            int len = str.length();
            if (len > 2 && str.startsWith(QUOTE) && str.endsWith(QUOTE)) {
                str = str.substring(1, len - 1);
            }
        } else {
            str = null;
        }
        return str;
    }

    /**
     * Stores the JSON with the event time and correlation id. TrackingSubmissionLogic later reads
     * these records back through AdStorageHelper.
     */
    private void saveTrackingRecord(String json, Date time, String correlationId) {
        AdStorageHelper.getInstance().addTrackingRecord(getApplicationContext(), json, time, correlationId);
    }

    /**
     * Runs before each new record is saved, so storage stays within the limit that AdStorageHelper
     * maintains.
     */
    private void trimTrackingRecords() {
        AdStorageHelper.getInstance().maintainTrackingRecordCount(getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        subscriberSettings = new SubscriberSettingsDao(this);
    }

    @Override
    public void onHandleWorkImpl(Intent intent) {
        // When the app is blocked the event is dropped: nothing is stored or scheduled.
        if (AppUtils.isAppBlocked()) {
            return;
        }
        try {
            // A missing time extra defaults to 0, which is the Unix epoch.
            long timeInMillis = intent.getLongExtra(EXTRA_EVENT_TIME, 0);
            final Date eventTime = new Date(timeInMillis);
            String eventKey = intent.getStringExtra(EXTRA_EVENT_KEY);

            String eventName = intent.getStringExtra(EXTRA_EVENT);
            Bundle parameters = intent.getBundleExtra(EXTRA_PARAMS);

            // Each Bundle entry is copied as-is into a map so it can be attached to TrackingInfo.
            // An absent or empty Bundle leaves the map empty.
            Map<String, Object> properties = new HashMap<>();
            if (parameters != null && !parameters.isEmpty()) {
                for (String key : parameters.keySet()) {
                    properties.put(key, parameters.get(key));
                }
            }

            // Trimming happens before the UUID check, so it also runs for events that are then
            // skipped.
            trimTrackingRecords();

            TrackingInfo trackingInfo = new TrackingInfo();
            trackingInfo.eventId = eventName;
            trackingInfo.subscriberUuid = subscriberSettings.getSubscriberUuid();
            trackingInfo.appUuid = subscriberSettings.getAppUuid();
            if (TextUtils.isEmpty(trackingInfo.subscriberUuid) || TextUtils.isEmpty(trackingInfo.appUuid)) {
                // events without subscriber and app UUIDs are not stored
                Logger.debug(LOG_TAG, String.format("%s: Invalid event, skipping.", eventName));
                return;
            }
            trackingInfo.eventUtcTime = Transport.formatTimestamp(eventTime);
            TimeZone tz = TimeZone.getDefault();
            trackingInfo.timeZone = tz.getID();

            // An empty map is not attached, so properties keeps whatever value TrackingInfo gave
            // it.
            if (properties.size() > 0) {
                trackingInfo.properties = properties;
            }

            // Both calls write into nested objects on trackingInfo, so they rely on TrackingInfo
            // having created connection and context itself.
            fillConnection(trackingInfo.connection);
            fillContext(trackingInfo.context, eventKey);

            TrackingInfoParent parent = new TrackingInfoParent();
            parent.events = new ArrayList<>();
            parent.events.add(trackingInfo);

            // The payload always wraps exactly one event in the parent's events list.
            String json = parent.toString();
            Logger.debug(LOG_TAG, "saving record: " + json);
            final String correlationId = intent.getStringExtra(EXTRA_CORRELATION_ID);
            // The record is saved whether or not the account is activated, so events from an
            // inactive account stay in storage.
            saveTrackingRecord(json, eventTime, correlationId);
            if (subscriberSettings.isActivated()) {
                // trigger service to send that record out
                Context appContext = getApplicationContext();
                JobHelper.INSTANCE.schedule(appContext, TrackingSubmissionService.class);
            } else {
                Logger.debug(LOG_TAG, "saving record: Account is inactive. Only saving, not starting submission");

            }
        } catch (Exception e) {
            // Any exception ends handling of this intent after it is logged. If the exception
            // comes before saveTrackingRecord, nothing is stored for the event.
            Logger.error(LOG_TAG, e.getMessage(), e);
        }
    }


    /**
     * Submit tracking event which can be correlated to other events
     *
     * @param correlationId an id connecting different tracking events together
     */
    public static void track(Context context, String event, Bundle params, String correlationId) {
        // The time is taken here, on the caller's thread, so eventTime reflects when track was
        // called rather than when the queued work runs. Each call gets a fresh random event key.
        // Null or empty params and a null correlation id are left out of the Intent, which
        // onHandleWorkImpl sees as no properties and no correlation id.
        Intent intent = new Intent(context, TrackingService.class);
        final Date eventTime = new Date();
        intent.putExtra(EXTRA_EVENT_TIME, eventTime.getTime());
        intent.putExtra(EXTRA_EVENT_KEY, UUID.randomUUID().toString());

        intent.putExtra(EXTRA_EVENT, event);
        if (params != null && !params.isEmpty()) {
            intent.putExtra(EXTRA_PARAMS, params);
        }
        if (correlationId != null) {
            intent.putExtra(EXTRA_CORRELATION_ID, correlationId);
        }
        enqueueWork(38, intent, TrackingService.class);
    }

    /**
     * These shorthand overloads pass null for whichever of params and correlationId they omit.
     */
    public static void track(Context context, String event) {
        track(context, event, null, null);
    }

    public static void track(Context context, String event, String correlationId) {
        track(context, event, null, correlationId);
    }

    public static void track(Context context, String event, Bundle params) {
        track(context, event, params, null);
    }


}
