package com.callator.mobile.sdk.dao;

import android.content.Context;

import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.soap.response.BaseSoapResponse;
import com.callator.mobile.utils.DateUtils;

import java.util.Date;

/**
 * The ad system's settings under the "ASS" prefix: the limits the server sets for showing ads,
 * the end-of-call counters, the cloud messaging state, and the authentication failure counters.
 */
public class AdSystemSettingsDao extends SettingsDao {
    /**
     * Returned by getPrefix for every key below.
     */
    public static final String PREFIX = "ASS";

    /**
     * Each number names one stored value. Renumbering or reusing a key makes it read what another
     * key wrote.
     */
    private static final int KEY_MAX_ADS_PER_DAY = 0;
    private static final int KEY_NUMBER_OF_CALLS_TO_SHOW_AD = 1;
    private static final int KEY_MIN_LENGTH_CALL_AD_DISPLAY = 2;
    private static final int KEY_MIN_TIME_BETWEEN_AD_DISPLAY = 3;
    private static final int KEY_CALL_ENDED_DELAY = 4;
    private static final int KEY_LAST_EOC_AD_DISPLAY = 5;
    private static final int KEY_EOC_SHOWED_AD_DAILY_COUNT = 6;
    private static final int KEY_AD_DISPLAY_COUNT = 7;
    private static final int KEY_AD_TOTAL_CLICKS = 8;
    private static final int KEY_LAST_DAILY_DOWNLOAD = 9;
    private static final int KEY_CM_ATTEMPT_DOWNLOAD = 10;
    private static final int KEY_CM_ATTEMPTED_DOWNLOADS = 11;
    private static final int KEY_CM_CAMPAIGN_IDS = 12;
    private static final int KEY_CM_SHOW_CAMPAIGN = 13;
    private static final int KEY_CM_PUSH_REF = 14;
    private static final int KEY_CM_REGISTRATION_STATE = 15;
    private static final int KEY_CM_TOKEN = 16;
    private static final int KEY_GET_ADS_AUTH_FAILURES = 17;
    private static final int KEY_AD_RELATED_AUTH_FAILURES = 18;
    private static final int KEY_AIRPLANE_EVENTS_TO_TRIGGER_AD = 19;
    private static final int KEY_CHARGER_EVENTS_TO_TRIGGER_AD = 20;
    private static final int KEY_WIFI_EVENTS_TO_TRIGGER_AD = 21;
    private static final int KEY_AIRPLANE_EVENTS = 22;
    private static final int KEY_CHARGER_EVENTS = 23;
    private static final int KEY_WIFI_CONNECT_EVENTS = 24;
    private static final int KEY_WIFI_TO_MOBILE_EVENTS = 25;
    private static final int KEY_ROAMING_EVENT_CONSUMED = 26;
    private static final int KEY_LAST_NETWORK_TYPE = 27;

    public AdSystemSettingsDao(Context context) {
        super(context);
    }

    /** Keeps the limits that a server answer carries; those it leaves out stay as they were. */
    public void saveAdSystemProperties(BaseSoapResponse response) throws SettingsException {
        // Only these eight limits come from a server answer. The counters and the cloud messaging
        // state are never changed here.
        putIfGiven(KEY_MAX_ADS_PER_DAY, response.getMaxNumberOfOffersPerDay());
        putIfGiven(KEY_NUMBER_OF_CALLS_TO_SHOW_AD, response.getNumberOfCallsToShowAd());
        putIfGiven(KEY_MIN_LENGTH_CALL_AD_DISPLAY, response.getMinLengthCallAdDisplay());
        putIfGiven(KEY_MIN_TIME_BETWEEN_AD_DISPLAY, response.getMinTimeBetweenAdDisplay());
        putIfGiven(KEY_CALL_ENDED_DELAY, response.getCallEndedDelay());
        putIfGiven(KEY_AIRPLANE_EVENTS_TO_TRIGGER_AD, response.getNumberOfAirplaneEventsToTriggerAd());
        putIfGiven(KEY_CHARGER_EVENTS_TO_TRIGGER_AD, response.getNumberOfChargerEventsToTriggerAd());
        putIfGiven(KEY_WIFI_EVENTS_TO_TRIGGER_AD, response.getNumberOfWifiEventsToTriggerAd());
    }

    /**
     * A null keeps the stored value, so an answer without a limit doesn't put it back to its
     * default.
     */
    private void putIfGiven(int key, Integer value) throws SettingsException {
        if (value != null) {
            putInt(key, value);
        }
    }

    public int getMaxAdsPerDay() throws SettingsException {
        // The defaults apply until the server sends a value: 3 ads a day, an ad on every call, and
        // no minimum call length.
        return getInt(KEY_MAX_ADS_PER_DAY, 3);
    }

    public int getNumberOfCallsToShowAd() throws SettingsException {
        return getInt(KEY_NUMBER_OF_CALLS_TO_SHOW_AD, 1);
    }

    public int getMinLengthCallAdDisplay() throws SettingsException {
        return getInt(KEY_MIN_LENGTH_CALL_AD_DISPLAY, 0);
    }

    /** Minutes. */
    public int getMinTimeBetweenAdDisplay() throws SettingsException {
        // The default is 0, meaning no wait between ads.
        return getInt(KEY_MIN_TIME_BETWEEN_AD_DISPLAY, 0);
    }

    /** Seconds. */
    public int getCallEndedDelay() throws SettingsException {
        // The default is 0, meaning no delay.
        return getInt(KEY_CALL_ENDED_DELAY, 0);
    }

    /** Every how many airplane mode switch-ons an ad shows. */
    public int getNumberOfAirplaneEventsToTriggerAd() throws SettingsException {
        // The default is 1, so every switch-on shows an ad. With 3, the 3rd, 6th and so on would.
        return getInt(KEY_AIRPLANE_EVENTS_TO_TRIGGER_AD, 1);
    }

    public int getNumberOfChargerEventsToTriggerAd() throws SettingsException {
        return getInt(KEY_CHARGER_EVENTS_TO_TRIGGER_AD, 1);
    }

    /**
     * Reads the key that saveAdSystemProperties fills from getNumberOfWifiEventsToTriggerAd.
     */
    public int getNumberOfWifiConnectEventsToTriggerAd() throws SettingsException {
        return getInt(KEY_WIFI_EVENTS_TO_TRIGGER_AD, 1);
    }

    /**
     * These event counters only grow; nothing in this class sets them back.
     */
    public int incrementAndGetNumberOfAirplaneEvents() throws SettingsException {
        return incrementAndGet(KEY_AIRPLANE_EVENTS);
    }

    public int incrementAndGetNumberOfChargerEvents() throws SettingsException {
        return incrementAndGet(KEY_CHARGER_EVENTS);
    }

    public int incrementAndGetNumberOfWifiConnectEvents() throws SettingsException {
        return incrementAndGet(KEY_WIFI_CONNECT_EVENTS);
    }

    public int incrementAndGetNumberOfWifiToMobileConnectEvents() throws SettingsException {
        // Kept under its own key, apart from plain Wi-Fi connects, and no threshold in this class
        // applies to it.
        return incrementAndGet(KEY_WIFI_TO_MOBILE_EVENTS);
    }

    /** Whether this roaming session already had its ad. */
    public boolean isRoamingEventConsumed() throws SettingsException {
        // False until set, so a roaming session counts as not yet served.
        return getBoolean(KEY_ROAMING_EVENT_CONSUMED, false);
    }

    public void setRoamingEventConsumed(boolean consumed) throws SettingsException {
        putBoolean(KEY_ROAMING_EVENT_CONSUMED, consumed);
    }

    public int getLastNetworkType() throws SettingsException {
        // Returns -1 until a network type has been stored.
        return getInt(KEY_LAST_NETWORK_TYPE, -1);
    }

    public void setLastNetworkType(int type) throws SettingsException {
        putInt(KEY_LAST_NETWORK_TYPE, type);
    }

    public Date getLastEoCAdDisplayDateTime() throws SettingsException {
        Long time = getLong(KEY_LAST_EOC_AD_DISPLAY);
        // Null when no end-of-call ad has been recorded.
        return time == null ? null : new Date(time);
    }

    /** Records that an end-of-call ad shows now; a new day starts the daily count again. */
    public void setLastEoCAdDisplayDateTime() throws SettingsException {
        // This check must come before the time is written; once the time is written, it reads as
        // today. For example, with a count of 3 from yesterday, the first ad today sets it back to
        // 0.
        if (!isLastEoCAdDisplayDateTimeToday()) {
            putInt(KEY_EOC_SHOWED_AD_DAILY_COUNT, 0);
        }
        putLong(KEY_LAST_EOC_AD_DISPLAY, System.currentTimeMillis());
    }

    public boolean isLastEoCAdDisplayDateTimeToday() throws SettingsException {
        return DateUtils.isSameDay(getLastEoCAdDisplayDateTime(), new Date());
    }

    public int getEoCShowedAdDailyCount() throws SettingsException {
        // On a new day the stored count is ignored and 0 is returned, even before
        // setLastEoCAdDisplayDateTime clears it.
        return isLastEoCAdDisplayDateTimeToday() ? getInt(KEY_EOC_SHOWED_AD_DAILY_COUNT, 0) : 0;
    }

    public void incrementEoCShowedAdDailyCount() throws SettingsException {
        // This has no day check of its own. On a new day it goes on from the stale count unless
        // setLastEoCAdDisplayDateTime has cleared it first.
        incrementAndGet(KEY_EOC_SHOWED_AD_DAILY_COUNT);
    }

    public int incremenetAndGetAdDisplayCount() throws SettingsException {
        return incrementAndGet(KEY_AD_DISPLAY_COUNT);
    }

    public int incremenetAndGetAdTotalClicksCount() throws SettingsException {
        return incrementAndGet(KEY_AD_TOTAL_CLICKS);
    }

    public boolean isLastDailyDownloadDateToday() throws SettingsException {
        Long time = getLong(KEY_LAST_DAILY_DOWNLOAD);
        // False when no download was ever recorded.
        return time != null && DateUtils.isSameDay(new Date(time), new Date());
    }

    public void setLastDailyDownloadDateAsToday() throws SettingsException {
        // Stores the exact time, but isLastDailyDownloadDateToday looks only at its day.
        putLong(KEY_LAST_DAILY_DOWNLOAD, System.currentTimeMillis());
    }

    public boolean getCloudMessagingAttemptDownload() throws SettingsException {
        return getBoolean(KEY_CM_ATTEMPT_DOWNLOAD, false);
    }

    public void setCloudMessagingAttemptDownload(boolean attempt) throws SettingsException {
        putBoolean(KEY_CM_ATTEMPT_DOWNLOAD, attempt);
    }

    public int getCloudMessagingAttemptedDownloads() throws SettingsException {
        return getInt(KEY_CM_ATTEMPTED_DOWNLOADS, 0);
    }

    public void setCloudMessagingAttemptedDownloads(int count) throws SettingsException {
        putInt(KEY_CM_ATTEMPTED_DOWNLOADS, count);
    }

    public String getCloudMessagingCampaignIds() throws SettingsException {
        // Kept as one string, just as it was set; null until set.
        return getString(KEY_CM_CAMPAIGN_IDS, null);
    }

    public void setCloudMessagingCampaignIds(String campaignIds) throws SettingsException {
        putString(KEY_CM_CAMPAIGN_IDS, campaignIds);
    }

    public boolean isCloudMessagingShowCampaign() throws SettingsException {
        return getBoolean(KEY_CM_SHOW_CAMPAIGN, false);
    }

    public void setCloudMessagingShowCampaign(boolean show) throws SettingsException {
        putBoolean(KEY_CM_SHOW_CAMPAIGN, show);
    }

    /**
     * There is no getter for the push ref in this class.
     */
    public void setCloudMessagingPushRef(String pushRef) throws SettingsException {
        putString(KEY_CM_PUSH_REF, pushRef);
    }

    public String getCloudMessagingRegistrationState() throws SettingsException {
        // "UNINITIALIZED" until a state is stored.
        return getString(KEY_CM_REGISTRATION_STATE, "UNINITIALIZED");
    }

    public void setCloudMessagingRegistrationState(String state) throws SettingsException {
        putString(KEY_CM_REGISTRATION_STATE, state);
    }

    public String getCloudMessagingToken() throws SettingsException {
        // Null until a token is stored.
        return getString(KEY_CM_TOKEN, null);
    }

    public void setCloudMessagingToken(String token) throws SettingsException {
        putString(KEY_CM_TOKEN, token);
    }

    /**
     * The two failure counters use separate keys, so resetting one leaves the other as it is.
     */
    public int incrementAndGetNumberOfGetAdsAuthFailures() throws SettingsException {
        return incrementAndGet(KEY_GET_ADS_AUTH_FAILURES);
    }

    public void resetNumberOfGetAdsAuthFailures() throws SettingsException {
        putInt(KEY_GET_ADS_AUTH_FAILURES, 0);
    }

    public int incrementAndGetNumberOfAdRelatedAuthFailures() throws SettingsException {
        return incrementAndGet(KEY_AD_RELATED_AUTH_FAILURES);
    }

    public void resetNumberOfAdRelatedAuthFailures() throws SettingsException {
        putInt(KEY_AD_RELATED_AUTH_FAILURES, 0);
    }

    @Override
    public String getPrefix() {
        return PREFIX;
    }
}
