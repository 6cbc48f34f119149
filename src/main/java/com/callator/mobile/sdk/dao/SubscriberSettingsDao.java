/*
 * Persists the subscriber's account state, server-supplied ad limits, tokens and demographic
 * profile in the shared settings store. Fixed fields use int keys under the "SS" prefix, while
 * profile data uses unprefixed string keys, with list values joined by commas and each demographic
 * attribute's id kept under its own key. The saveSubscriber and saveSubscriberProfile overloads
 * copy fields from server responses or a SubscriberProfile and also pass the response to an
 * AdSystemSettingsDao; getSubscriberProfile rebuilds a SubscriberProfile from the same keys.
 * Account state is an integer that isActivated and isRegistering compare against fixed values.
 */
package com.callator.mobile.sdk.dao;

import android.content.Context;
import android.text.TextUtils;

import com.callator.mobile.model.AdvertisingInfo;
import com.callator.mobile.model.GetProfileAttribute;
import com.callator.mobile.sdk.AccountStatus;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.model.NamedObject;
import com.callator.mobile.sdk.model.ProfileDemographics;
import com.callator.mobile.sdk.model.ProfileInterests;
import com.callator.mobile.sdk.model.ProfileLocation;
import com.callator.mobile.sdk.model.ProfileStatus;
import com.callator.mobile.sdk.model.SubscriberProfile;
import com.callator.mobile.sdk.service.identity.AccessToken;
import com.callator.mobile.soap.response.ActivationMessageResponse;
import com.callator.mobile.soap.response.AdvertismentsMessageResponse;
import com.callator.mobile.soap.response.BaseSoapResponse;
import com.callator.mobile.soap.response.GetProfileResponse;
import com.callator.mobile.utils.AdvertisingInfoProvider;
import com.callator.mobile.utils.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SubscriberSettingsDao extends SettingsDao {
    public static final String PREFIX = "SS";

    private static final String TAG = "SubscriberSettingsDao";
    private static final String DELIMITER = ",";
    /**
     * These string keys do not pass through getKey, so they are stored as written, without the SS
     * prefix.
     */
    private static final String KEY_PROFILE_UPDATED = "PROFILE_UPDATED";
    private static final String KEY_PROFILE_LOADED = "PROFILE_LOADED";
    private static final String KEY_PROFILE_STATUS = "PROFILE_STATUS";

    /**
     * The int keys become "SS0" through "SS18" via getKey.
     */
    private static final int KEY_ACCOUNT_STATUS = 0;
    private static final int KEY_CLIENT_TOKEN = 1;
    private static final int KEY_DAILY_LIMIT = 2;
    private static final int KEY_MAX_ADS_CACHED = 3;
    private static final int KEY_MAX_ADS_GALLERY = 4;
    private static final int KEY_MAX_ADS_REQUESTED = 5;
    private static final int KEY_SUBSCRIBER_ID = 6;

    private static final int KEY_REGISTRATION_TOKEN = 7;
    private static final int KEY_REGISTRATION_ADVERTISING_ID = 8;
    private static final int KEY_DEVICE_ID = 9;

    private static final int KEY_LOGGED_USER = 10;

    private static final int KEY_LAST_ADVERTISEMENT_REQUEST_TIME = 11;

    private static final int KEY_MAX_DAILY_ADS_REQUEST_COUNT = 12;
    private static final int KEY_SUBSCRIBER_UUID = 13;
    private static final int KEY_APP_UUID = 14;
    private static final int KEY_ACCESS_TOKEN = 15;
    private static final int KEY_ACCESS_TOKEN_TYPE = 16;
    private static final int KEY_ACCESS_TOKEN_EXPIRES_AT = 17;
    private static final int KEY_LAST_INTERMEDIATE_NOTIFICATION = 18;

    private static final String KEY_PROFILE_ATTRIBUTES = "PROFILE_ATTRIBUTES";
    private static final String KEY_PROFILE_ATTRIBUTE_PREFIX = "PROFILE_ATTRIBUTE_";
    private static final String KEY_PROFILE_STATE = "PROFILE_STATE";
    private static final String KEY_PROFILE_CITY = "PROFILE_CITY";
    private static final String KEY_PROFILE_POSTCODE = "PROFILE_POSTCODE";
    private static final String KEY_PROFILE_INTERESTS = "PROFILE_INTERESTS";

    /**
     * Created with the same Context; it receives the ad system properties from each saved
     * response.
     */
    private AdSystemSettingsDao adSystemSettings;

    public SubscriberSettingsDao(Context cntx) {
        super(cntx);
        adSystemSettings = new AdSystemSettingsDao(cntx);
    }

    // Stores the current time as the last advertisement request time
    private void ensureInitialized() throws SettingsException{
        // Despite its name, this only stamps the current time as the last advertisement request
        // time; it is separate from the base class's private initialization, which still runs
        // inside putLong.
        long time = new Date().getTime();
        putLong(KEY_LAST_ADVERTISEMENT_REQUEST_TIME, time);
    }

    private ProfileStatus getProfileStatus() throws SettingsException {
        // A missing status reads as 0 before it is converted.
        return ProfileStatus.valueOfInteger(getInt(KEY_PROFILE_STATUS, 0));
    }

    private ProfileInterests getProfileInterests() throws SettingsException {
        List<Long> interests = new ArrayList<Long>();
        String profileInterests = getString(KEY_PROFILE_INTERESTS, null);
        if(profileInterests!=null) {
            // TextUtils.split returns an empty array for an empty string, so a stored empty join
            // reads back as no interests, while "3,7" yields [3, 7]; a non-numeric part makes
            // Long.parseLong throw.
            String[] split = TextUtils.split(profileInterests, DELIMITER);
            for (int i = 0; i < split.length; i++) {
                interests.add(Long.parseLong(split[i]));
            }
        }
        return new ProfileInterests(interests);
    }

    private ProfileDemographics getProfileDemographics() throws SettingsException {
        List<NamedObject> list = new ArrayList<NamedObject>();
        String profileAttrs = getString(KEY_PROFILE_ATTRIBUTES, null);
        if(profileAttrs!=null) {
            String[] split = TextUtils.split(profileAttrs, DELIMITER);
            for (int i = 0; i < split.length; i++) {
                // The list holds attribute names, and each name's id is looked up under
                // PROFILE_ATTRIBUTE_ plus the name; if that key is missing, Long.valueOf receives
                // null and throws NumberFormatException.
                list.add(new NamedObject(Long.valueOf(getString(KEY_PROFILE_ATTRIBUTE_PREFIX + split[i], null)), split[i]));
            }
        }
        return new ProfileDemographics(list);
    }

    private ProfileLocation getProfileLocation() throws SettingsException {
        ProfileLocation location = new ProfileLocation();
        // Uses the getLong overload without a default, so a state or city that was never saved
        // stays null rather than 0.
        location.setStateId(getLong(KEY_PROFILE_STATE));
        location.setCityId(getLong(KEY_PROFILE_CITY));
        location.setPostCode(getString(KEY_PROFILE_POSTCODE, null));
        return location;
    }

    public AccessToken getAccessToken() throws SettingsException {
        AccessToken token = null;
        String accessToken = getString(KEY_ACCESS_TOKEN, null);
        String tokenType = getString(KEY_ACCESS_TOKEN_TYPE, null);
        long expiresAt = getLong(KEY_ACCESS_TOKEN_EXPIRES_AT, 0);

        // A token is returned only when both the access token and its type are non-empty,
        // otherwise null; expires_at_rendered is 0 when no expiry was stored.
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(tokenType)) {
            token = new AccessToken();
            token.access_token = accessToken;
            token.token_type = tokenType;
            token.expires_at_rendered = expiresAt;
        }
        return token;
    }

    public int getAccountStatus() throws SettingsException  {
        // -1 means no status is stored; saveSubscriber writes 1 and setAccountStatus accepts 0 to
        // 4.
        return getInt(KEY_ACCOUNT_STATUS, -1);
    }

    public String getAppUuid() throws SettingsException  {
        return getString(KEY_APP_UUID, null);
    }

    public String getClientToken() throws SettingsException  {
        return getString(KEY_CLIENT_TOKEN, "");
    }

    public int getDailyLimit() throws SettingsException {
        // The defaults here and in the limit getters below (400, 10, 3, 5, 10) apply only until a
        // server response stores a value.
        return getInt(KEY_DAILY_LIMIT, 400);
    }

    public long getDeviceId() throws SettingsException  {
        // Returns -1 until saveSubscriber stores a device id from an activation response.
        return getLong(KEY_DEVICE_ID, -1L).longValue();
    }

    public Date getLastAdvertisementRequestTime() throws SettingsException {
        // A time that was never set reads as 0, the epoch date; the time is stamped when
        // saveSubscriber receives an advertisements response.
        return new Date(getLong(KEY_LAST_ADVERTISEMENT_REQUEST_TIME, 0L));
    }

    public String getLoggedUser() throws SettingsException  {
        return getString(KEY_LOGGED_USER, null);
    }

    public int getMaxAdsCached() throws SettingsException  {
        return getInt(KEY_MAX_ADS_CACHED, 10);
    }

    public int getMaxAdsGallery() throws SettingsException {
        return getInt(KEY_MAX_ADS_GALLERY, 3);
    }

    public int getMaxAdsRequested() throws SettingsException  {
        return getInt(KEY_MAX_ADS_REQUESTED, 5);
    }

    public int getMaxDailyAdsRequestCount() throws SettingsException  {
        return getInt(KEY_MAX_DAILY_ADS_REQUEST_COUNT, 10);
    }

    public NamedObject getRegistraionToken() throws SettingsException {
        // When no token is stored the default string is parsed; a saved token is written with
        // toParsableString by saveRegistraionId, so both paths go through NamedObject.parse.
        return NamedObject.parse(getString(KEY_REGISTRATION_TOKEN, "1;customRegistrationId"));
    }

    public String getRegistrationAdvertisingId() throws SettingsException {
        return getString(KEY_REGISTRATION_ADVERTISING_ID, null);
    }

    public String getSubscriberId() throws SettingsException {
        return getString(KEY_SUBSCRIBER_ID, "");
    }

    public SubscriberProfile getSubscriberProfile() throws SettingsException {
        SubscriberProfile subscriberProfile = new SubscriberProfile();
        // Each part is read from its own keys; a missing status, list or location field falls back
        // to 0, an empty list or null.
        subscriberProfile.setProfileStatus(getProfileStatus());
        subscriberProfile.setProfileDemographics(getProfileDemographics());
        subscriberProfile.setLocation(getProfileLocation());
        subscriberProfile.setInterests(getProfileInterests());

        return subscriberProfile;
    }

    public String getSubscriberUuid() throws SettingsException {
        return getString(KEY_SUBSCRIBER_UUID, null);
    }

    public boolean hasAdvertisingIdChangedSinceLastAdvertisingIdRegistration() throws SettingsException {
        // setRegistrationAdvertisingId stores an empty string when the ID was unavailable, so a
        // stored empty string compared with an ID that is now available reports a change.
        String registrationAdvertisingIdStoredInSettings = getRegistrationAdvertisingId();
        if (registrationAdvertisingIdStoredInSettings == null) {
            // never registered with an Advertising ID before
            return false;
        }
        AdvertisingInfo advertisingInfoOfCurrentDevice = AdvertisingInfoProvider.getAdvertisingInfo(mCtx);
        // Without current advertising info there is nothing to compare, so no change is reported.
        if (advertisingInfoOfCurrentDevice == null || !advertisingInfoOfCurrentDevice.isAvailable()) {
            return false;
        }

        // here we just compare Advertising IDs
        return !advertisingInfoOfCurrentDevice.getAdvertisingId().equals(registrationAdvertisingIdStoredInSettings);
    }
    
    public boolean isActivated() throws SettingsException {
        // Status 1 is the value saveSubscriber writes after activation.
        return getAccountStatus() == 1;
    }

    public boolean isActivatedAndNotKilled() throws SettingsException {
        return isActivated() && !AppUtils.isKilled();
    }

    public boolean isDemographicProfileReal() throws SettingsException {
        return getProfileStatus().isDemographicReal();
    }

    public boolean isInterestsProfileReal() throws SettingsException {
        return getProfileStatus().isInterestsReal();
    }

    public boolean isLocationProfileReal() throws SettingsException {
        return getProfileStatus().isLocationReal();
    }

    public boolean isOptOut() {
        // Reads the status through CallatorService rather than from these settings, so it declares
        // no SettingsException.
        return CallatorService.getStatus(mCtx).getAccountStatus().equals(AccountStatus.DISABLED);
    }

    public boolean isProfileLoaded() throws SettingsException {
        return getBoolean(KEY_PROFILE_LOADED, false);
    }

    public boolean isProfileUpdated() throws SettingsException {
        return getBoolean(KEY_PROFILE_UPDATED, false);
    }

    public boolean isRegistering() throws SettingsException {
        return getAccountStatus() == 4;
    }

    public void logoutCurrentLoggedUser() throws SettingsException {
        // Writing null removes the key, so getLoggedUser then returns null.
        putString(KEY_LOGGED_USER, null);
    }

    public void saveRegistraionId(NamedObject registrationId) throws SettingsException {
        putString(KEY_REGISTRATION_TOKEN, registrationId.toParsableString());
    }

    public void saveSubscriber(ActivationMessageResponse response) throws SettingsException {
        // Stores the identity and limits returned by activation and marks the account activated
        // with status 1; the gallery limit is written again by saveMaxAdsSettings from the same
        // getter.
        putString(KEY_SUBSCRIBER_ID, response.getSubscriberId());
        putLong(KEY_DEVICE_ID, response.getDeviceId());
        putString(KEY_CLIENT_TOKEN, response.getClientToken());
        putInt(KEY_MAX_ADS_GALLERY, response.getMaxAdsGallery());
        putInt(KEY_DAILY_LIMIT, response.getDailyLimit());
        putInt(KEY_ACCOUNT_STATUS, 1);
        saveMaxAdsSettings(response);
        adSystemSettings.saveAdSystemProperties(response);
        putString(KEY_SUBSCRIBER_UUID, response.getSubscriberUuid());
        putString(KEY_APP_UUID, response.getAppUuid());
    }

    public void saveSubscriberProfile(GetProfileResponse getProfileResponse) throws SettingsException {
        saveMaxAdsSettings(getProfileResponse);
        adSystemSettings.saveAdSystemProperties(getProfileResponse);
        // The attribute list is joined from each element's string form, while each per-attribute
        // key is built from getId and holds the value id.
        putString(KEY_PROFILE_ATTRIBUTES, TextUtils.join(DELIMITER, getProfileResponse.getAttributes()));
        for (GetProfileAttribute attr : getProfileResponse.getAttributes()) {
            putString(KEY_PROFILE_ATTRIBUTE_PREFIX + attr.getId(), attr.getValueId().toString());
        }
        // State and city are written only when present, so an earlier stored value stays in place
        // when the response leaves them out.
        if (getProfileResponse.getState() != null) {
            putLong(KEY_PROFILE_STATE, getProfileResponse.getState().getId());
        }
        if (getProfileResponse.getCity() != null) {
            putLong(KEY_PROFILE_CITY, getProfileResponse.getCity().getId());
        }
        putString(KEY_PROFILE_POSTCODE, getProfileResponse.getPostCode());
        putString(KEY_PROFILE_INTERESTS, TextUtils.join(DELIMITER, getProfileResponse.getInterests()));
        putInt(KEY_PROFILE_STATUS, getProfileResponse.getProfileStatus().getStatus());
        // Set last, after every profile field, so isProfileLoaded turns true only once the save
        // has reached this point.
        putBoolean(KEY_PROFILE_LOADED, true);
    }

    public void setAccessToken(String accessToken, String tokenType, long expiresAt) throws SettingsException {
        putString(KEY_ACCESS_TOKEN, accessToken);
        putString(KEY_ACCESS_TOKEN_TYPE, tokenType);
        putLong(KEY_ACCESS_TOKEN_EXPIRES_AT, expiresAt);
    }

    public void setAccountStatus(int status) throws SettingsException {
        // Accepts 0 through 4 inclusive; for example 5 or -1 throws IllegalArgumentException and
        // nothing is stored.
        if ((status <= 4) && (status >= 0)) {
            putInt(KEY_ACCOUNT_STATUS, status);
            return;
        }
        throw new IllegalArgumentException("invalid account status");
    }

    public void setLoggedUser(String username) throws SettingsException {
        putSetting(KEY_LOGGED_USER, username);
    }

    public void setProfileUpdated(boolean updated) throws SettingsException {
        putBoolean(KEY_PROFILE_UPDATED, updated);
    }

    public void setRegistrationAdvertisingId(AdvertisingInfo adverInfo) throws SettingsException {
        // An unavailable ID is stored as an empty string rather than left absent, which
        // hasAdvertisingIdChangedSinceLastAdvertisingIdRegistration then treats as a prior
        // registration.
        if (adverInfo.isAvailable()) {
            putString(KEY_REGISTRATION_ADVERTISING_ID, adverInfo.getAdvertisingId());
        }else{
            putString(KEY_REGISTRATION_ADVERTISING_ID, "");
        }
    }

    public void setSubscriberId(String subscriberId) throws SettingsException {
        putString(KEY_SUBSCRIBER_ID, subscriberId);
    }

    private void saveMaxAdsSettings(BaseSoapResponse response) throws SettingsException {
        // Shared by the save methods; every response type supplies these two limits through
        // BaseSoapResponse.
        putInt(KEY_MAX_ADS_CACHED, response.getMaxAdsCached());
        putInt(KEY_MAX_ADS_GALLERY, response.getMaxAdsGallery());
    }

    public void saveSubscriber(AdvertismentsMessageResponse response) throws SettingsException {
        putInt(KEY_MAX_ADS_GALLERY, response.getMaxAdsGallery());
        putInt(KEY_DAILY_LIMIT, response.getDailyLimit());
        putInt(KEY_MAX_ADS_CACHED, response.getMaxAdsCached());
        putInt(KEY_MAX_ADS_REQUESTED, response.getMaxAdsRequested());
        putInt(KEY_MAX_DAILY_ADS_REQUEST_COUNT, response.getMaxDailyAdsRequestCount());
        // Stamps the last advertisement request time between the limit writes and the remaining
        // fields.
        ensureInitialized();
        saveMaxAdsSettings(response);
        adSystemSettings.saveAdSystemProperties(response);
        putString(KEY_SUBSCRIBER_UUID, response.getSubscriberUuid());
        putString(KEY_APP_UUID, response.getAppUuid());
    }

    public void saveSubscriberProfile(BaseSoapResponse response, SubscriberProfile profile) throws SettingsException {
        saveMaxAdsSettings(response);
        adSystemSettings.saveAdSystemProperties(response);
        // Unlike the GetProfileResponse overload, this one keys each attribute by name and stores
        // its id, the layout getProfileDemographics reads back; it does not set the profile-loaded
        // flag.
        putString(KEY_PROFILE_ATTRIBUTES, TextUtils.join(DELIMITER, profile.getProfileDemographics().getDemographics()));
        for (NamedObject attr : profile.getProfileDemographics().getDemographics()) {
            putString(KEY_PROFILE_ATTRIBUTE_PREFIX + attr.getName(), attr.getId().toString());
        }
        if (profile.getLocation().getStateId() != null) {
            putLong(KEY_PROFILE_STATE, profile.getLocation().getStateId());
        }
        if (profile.getLocation().getCityId() != null) {
            putLong(KEY_PROFILE_CITY, profile.getLocation().getCityId());
        }
        putString(KEY_PROFILE_POSTCODE, profile.getLocation().getPostCode());
        putInt(KEY_PROFILE_STATUS, profile.getProfileStatus().getStatus());
        putString(KEY_PROFILE_INTERESTS, TextUtils.join(DELIMITER, profile.getInterests().getInterests()));
    }

    public long getLastIntermediateNotificationTimestamp() throws SettingsException {
        // Returns -1 when no notification time has been recorded.
        return getLong(KEY_LAST_INTERMEDIATE_NOTIFICATION, -1L);
    }

    public void setLastIntermediateNotificationTimestamp() throws SettingsException {
        // Records the wall-clock time in milliseconds at the moment of the call.
        putLong(KEY_LAST_INTERMEDIATE_NOTIFICATION, System.currentTimeMillis());
    }

    @Override
    public String getPrefix() {
        return PREFIX;
    }
}
