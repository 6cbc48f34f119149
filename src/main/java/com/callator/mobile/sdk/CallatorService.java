package com.callator.mobile.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.callator.mobile.configuration.ConfigOverrideStore;
import com.callator.mobile.dao.AdsDao;
import com.callator.mobile.dao.BaseDao;
import com.callator.mobile.exception.AlreadyRegistredException;
import com.callator.mobile.exception.ServerException;
import com.callator.mobile.exception.SuspendedException;
import com.callator.mobile.model.Ad;
import com.callator.mobile.model.AdLog;
import com.callator.mobile.sdk.activity.MyOffersHistoryActivity;
import com.callator.mobile.sdk.activity.profile.ChangeProfileActivity;
import com.callator.mobile.sdk.dao.AdSystemSettingsDao;
import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.exception.ConnectionException;
import com.callator.mobile.sdk.exception.DbOpenException;
import com.callator.mobile.sdk.exception.ServiceException;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.exception.TerminatedException;
import com.callator.mobile.sdk.fragments.ad.AdUiHelper;
import com.callator.mobile.sdk.fragments.survey.SurveyUiHelper;
import com.callator.mobile.sdk.model.NamedObject;
import com.callator.mobile.sdk.model.ProfileAttribute;
import com.callator.mobile.sdk.model.SubscriberProfile;
import com.callator.mobile.sdk.model.debug.DebugInfo;
import com.callator.mobile.sdk.permissions.CallatorPermission;
import com.callator.mobile.sdk.permissions.CallatorPermissionConst;
import com.callator.mobile.sdk.permissions.CallatorPermissionResponse;
import com.callator.mobile.sdk.permissions.CallatorPermissionResultCallback;
import com.callator.mobile.sdk.ping.CallatorPingHelper;
import com.callator.mobile.sdk.service.DownloadService;
import com.callator.mobile.sdk.service.ServiceHelper;
import com.callator.mobile.sdk.service.TrackingService;
import com.callator.mobile.sdk.service.ad.AdTrigger;
import com.callator.mobile.sdk.service.ad.ShowAdService;
import com.callator.mobile.sdk.service.cloudmessaging.CloudMessageProcessor;
import com.callator.mobile.sdk.service.cloudmessaging.CloudMessagingRegistrationService;
import com.callator.mobile.sdk.service.identity.AuthenticationManager;
import com.callator.mobile.sdk.utils.PackageManagerHelper;
import com.callator.mobile.sdk.utils.PersistanceService;
import com.callator.mobile.service.AccountService;
import com.callator.mobile.service.AdDeliveryHelper;
import com.callator.mobile.service.AdDeliveryHelper.AdCategory;
import com.callator.mobile.service.AdDisplayHelper;
import com.callator.mobile.service.AdLogService;
import com.callator.mobile.service.AdService;
import com.callator.mobile.service.AutoRegisterHelper;
import com.callator.mobile.service.CallatorJobIntentService;
import com.callator.mobile.service.ProfileDataService;
import com.callator.mobile.service.ProfileService;
import com.callator.mobile.service.registration.AdvertisingIdRegistrationService;
import com.callator.mobile.utils.AdFilterHelper;
import com.callator.mobile.utils.AppUtils;
import com.callator.mobile.utils.DeviceInfo;
import com.callator.mobile.utils.HeaderEncryptor;
import com.callator.mobile.utils.NetworkUtils;
import com.callator.mobile.utils.StringUtils;
import com.callator.mobile.utils.tracking.AdPostTracker;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Provides the SDK entry points.
 *
 */
public class CallatorService {

	// last use timestamp
	public static final String HOST_APP_LAST_USE = "host_app_inactive_days";

	private static final String TAG = "CallatorService";

	private static Context applicationContext = null;

	private static HostApplication hostApplication;

	public static final String AD_BUNDLE_EXTRA_ID = "id";
	static final String categoryKey = "category";
	static final String hotKeyKey = "hotkey";
	static final String resourceKeysKey = "resource_keys";
	static final String resourceUrisKey = "resource_uris";

	public static final String AD_STATE_BUNDLE_EXTRA_ID = "id";
	static final String closeAdKey = "close_ad";
	public static final String AD_STATE_BUNDLE_EXTRA_TRIGGER_TYPE = "trigger_type";
	static final String clickedResourceKey = "clicked_resource_key";
	static final String ratingKey = "rating";
	static final String adLifecycleKey = "ad_lifecycle";
	static final String adEverClosedKey = "ad_ever_closed";
	static final String adEverDisplayedKey = "ad_ever_displayed";
	static final String adEverActionedKey = "ad_ever_actioned";
	static final String adDisplayTimestampKey = "ad_display_timestamp";
	static final String adDisplayUptimeKey = "ad_display_uptime_ms";

	private static boolean enabled;

	/**
	 * Handles Ad Life Cycle. Includes initial display, clicks, ratings and close
	 * events.
	 * 
	 * @param context
	 * @param adBundle
	 *            the ad state bundle
	 * @param isActivityRunning
	 *            indicates whether host Activity is currently running
	 * @throws TerminatedException
	 */
	public static Bundle adLifeCycle(Context context, Bundle adBundle, boolean isActivityRunning)
			throws TerminatedException {

		// assert is enabled and is not terminated 
		assertEnabledForTerminated();
		// The enabled check runs first, because getStatus reports NOT_REGISTERED while the SDK is
		// disabled and would hide the termination.
		if (CallatorService.getStatus(context).getAccountStatus().equals(AccountStatus.TERMINATED))
			throw new TerminatedException();

		if (adBundle != null && !adBundle.isEmpty() && adBundle.containsKey(AD_STATE_BUNDLE_EXTRA_ID)) {

			AdLifecycle lifecycle = parseLifecycle(adBundle.getString(adLifecycleKey));

			boolean adEverDisplayed = adBundle.getBoolean(CallatorService.adEverDisplayedKey, false);
			boolean adEverActioned = adBundle.getBoolean(CallatorService.adEverActionedKey, false);
			boolean adEverClosed = adBundle.getBoolean(CallatorService.adEverClosedKey, false);

			if (null != lifecycle) {
				Logger.d(TAG, String.format("adLifeCycle: Processing lc:%s", lifecycle.toString()));
				switch (lifecycle) {
					case DISPLAYED:
						// DISPLAYED is accepted only on a blank state (never displayed, actioned
						// or closed), so a repeated DISPLAYED event cannot reset the display
						// timestamps. A passing check also sets adEverDisplayedKey.
						if (checkLifecycleCondition(adEverDisplayed || adEverActioned || adEverClosed, "state is not blank", adBundle, lifecycle, adEverDisplayedKey)) {
							// The wall-clock timestamp is kept for the ad log date, while the
							// uptime value is kept only to measure view duration, because uptime
							// cannot jump when the user changes the clock.
							Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
							long timestamp = cal.getTimeInMillis();
							adBundle.putLong(adDisplayTimestampKey, timestamp);
							adBundle.putLong(adDisplayUptimeKey, SystemClock.uptimeMillis());
						}
						break;
					case CLICKED_BY_USER:
						boolean hasResource = adBundle.containsKey(clickedResourceKey);

						// A click needs a displayed ad that is neither actioned nor closed and a
						// clicked resource key. Displayed but unactioned, with a key, is the only
						// accepted combination.
						if (checkLifecycleCondition(!adEverDisplayed || adEverActioned || adEverClosed || (!hasResource), "not displayed or already actioned or closed or has no res key", adBundle, lifecycle, null)) {
							if (handleClick(context, adBundle, isActivityRunning)) {
								// save to avoid double activation
								adBundle.putBoolean(adEverActionedKey, true);
							}
							else {
								Logger.d(TAG, "There is no click action on this ad");
							}
						}
						break;
					case RATED_BY_USER:
						int rating = adBundle.getInt(ratingKey, 0);
						// Ratings outside 1..5, including the default 0 when the key is missing,
						// are rejected before the ad is touched.
						if (checkLifecycleCondition(!adEverDisplayed || adEverActioned || adEverClosed || (rating < 1 || rating > 5), "not displayed or already actioned or closed or invalid rating", adBundle, lifecycle, null)) {
							if (handleRating(context, adBundle, isActivityRunning)){
								// save to avoid double activation	
								adBundle.putBoolean(adEverActionedKey, true);
							}
							else {
								Logger.d(TAG, "Could not rate ad");
							}
						}
						break;
					case CLOSED:
						// Closing is recorded only once and only for an ad that was displayed. An
						// actioned ad has already had its view recorded by the click or rating
						// path.
						if (checkLifecycleCondition(!adEverDisplayed || adEverActioned || adEverClosed, "not displayed or already actioned or closed", adBundle, lifecycle, null)) {
							saveDefaultAdLog(context, adBundle, isActivityRunning);
						}
						break;
					default:
						Logger.d(TAG, "adLifeCycle: Default case, no update");
						break;
				}
			}
			else {
				Logger.d(TAG, "adLifeCycle: Null LC");
			}
		}
		else {
			Logger.d(TAG, "adLifeCycle: Invalid / empty ad state bundle");
		}
		// The same bundle comes back with its state flags updated. The caller has to keep and
		// resend it, or the duplicate guards have no effect.
		return adBundle;
	}

	/**
	 * Returns true when the event may be processed, which is the opposite of the rejection
	 * condition. On success it also marks stateKey in the bundle when one is given, so the bundle
	 * changes as a side effect.
	 */
	private static boolean checkLifecycleCondition(boolean condition, String desc, Bundle adBundle, AdLifecycle lifecycle,
			String stateKey) {

		if (condition) {
			Logger.d(TAG, String.format("adLifeCycle: %s: %s", lifecycle.toString(), desc));
		} else {
			if (stateKey != null) {
				adBundle.putBoolean(stateKey, true);
			}
		}
		// return condition's opposite value
		return !condition;
	}

	/**
	 * Parses the lifecycle value.
	 * 
	 * @param lc
	 * @return lifecycle or null
	 */
	private static AdLifecycle parseLifecycle(String lc) {
		AdLifecycle lifecycle = null;
		if (!StringUtils.isEmpty(lc)) {
			try {
				lifecycle = AdLifecycle.valueOf(lc);
			} catch (IllegalArgumentException e) {
				Logger.logException(e);
			}
		}
		return lifecycle;
	}

	enum AdLifecycle {
		DISPLAYED, CLICKED_BY_USER, RATED_BY_USER, CLOSED
	}

	/**
	 * Call this method from your application after the host app opt-out.
	 *
	 * @param campaignId
	 * @param closeOptOutOnCompletion
	 */
	public static void afterHostAppOptOut(Long campaignId, boolean closeOptOutOnCompletion){
		if (isDisabled())
			return;

		Bundle adData = new Bundle();
		adData.putString("campaignId", String.valueOf(campaignId));
		adData.putBoolean("acknowledged", closeOptOutOnCompletion);

		trackOptOut(adData);
	}

	/**
	 * Initiates the registration process for the app.
	 *
	 * @param context
	 */
	public static void autoRegisterIfNeeded(Context context) {
		if (isDisabled())
			return;

		AutoRegisterHelper autoRegisterHelper = new AutoRegisterHelper();
		autoRegisterHelper.autoRegister(context);
	}

	/**
	 * Sends the changed user profile to the server.
	 *
	 * @param context
	 * @throws ServerException
	 *             If an error occurs while communicating with the server.
	 */
	public static void changeProfile(Context context, SubscriberProfile profile) throws ServerException, SuspendedException,
			ConnectionException, TerminatedException{
		assertEnabled();

		ProfileService profileService = new ProfileService(context);
		try {
			profileService.updateProfile(profile);
			new SubscriberSettingsDao(context).setProfileUpdated(true);
		} catch (SettingsException e) {
			throw new ConnectionException("ERR_SETTINGS");
		}
	}

	/**
	 * @param context
	 * @param adDeliveryHelper
	 * @param ad
	 * @param adCategory
	 * @param targetPackage
	 * @return Bundle with information about the ad
	 */
	public static Bundle createPublicAdBundle(Context context, AdDeliveryHelper adDeliveryHelper,
			Ad ad, AdCategory adCategory, String targetPackage) {
		if (isDisabled())
			return null;

		Bundle bundle = new Bundle();
		bundle.putLong(AD_BUNDLE_EXTRA_ID, ad.getId());
		bundle.putString(categoryKey, adCategory.toString());

		String hotkey = ad.getHotKey();
		if (!StringUtils.isEmpty(hotkey)) {
			bundle.putString(hotKeyKey, hotkey);
		}

		ArrayList<String> adResourceKeys = new ArrayList<String>();
		ArrayList<String> adResourceUris = new ArrayList<String>();
		grantAdUris(context, adDeliveryHelper, ad, adCategory, adResourceKeys, adResourceUris);
		if (adResourceKeys.size() > 0) {
			bundle.putStringArray(resourceKeysKey, adResourceKeys.toArray(new String[adResourceKeys.size()]));
			bundle.putStringArray(resourceUrisKey, adResourceUris.toArray(new String[adResourceUris.size()]));


			// Without a target package the URIs are returned but no read permission is granted to
			// anyone.
			if (StringUtils.isEmpty(targetPackage)) {
				return bundle;
			}

			for (String uri : adResourceUris) {
				Logger.d(TAG, String.format("Sharing %s with %s", uri, targetPackage));
				context.grantUriPermission(targetPackage, Uri.parse(uri),
						Intent.FLAG_GRANT_READ_URI_PERMISSION);

			}
		}

		return bundle;
	}

	private static boolean isDisabled() {
		return !enabled;
	}

	/**
	 * Disables receiving ads by sending a deactivation request to the server.
	 *
	 * @see #registerWithAdvertisingId
	 */
	public static void deactivate(Context context) throws ConnectionException, ServiceException {
		assertEnabled();

		AccountService accountService = new AccountService(context);
		try {
			accountService.deactivate();
		} catch (ServerException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Call this method and pass in the Campaign ID to display an inApp campaign or an advert within your application.
	 *
	 * @param campaignId campaign id as a string; invalid numbers are ignored
	 */
	public static void displayInAppCampaign(String campaignId) {
		if (isDisabled())
			return;
		if (!TextUtils.isEmpty(campaignId)) {
			try {
				displayInAppCampaign(Long.valueOf(campaignId));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	private static void assertEnabled() throws ConnectionException {
		if (isDisabled()) {
			throw new ConnectionException("Vantor is disabled");
		}
	}

	private static void assertEnabledForTerminated() throws TerminatedException {
		if (isDisabled()) {
			throw new TerminatedException();
		}
	}

	/**
	 * <p>Retrieve a list of cities for any state in the list of states.
	 * </p>
	 *
	 * @param context
	 * @param stateId
	 * @throws ServerException
	 *             If an error occurs while communicating with the server.
	 */
	public static List<NamedObject> fetchCities(Context context, long stateId) throws ServerException {
		assertEnabledForServer();

		ProfileDataService dataService = new ProfileDataService(context);
		try {
			return dataService.fetchCities(stateId);
		} catch (SettingsException e) {
			throw new ServerException("ERR_SETTINGS");
		}
	}

	/**
	 * Fetches available Demographics. This list can be presented to the user by a means of
	 * registration form.
	 *
	 * @param context
	 * @throws ServerException
	 *             If an error occurs while communicating with the server.
	 */
	public static List<ProfileAttribute> fetchDemographics(Context context) throws AlreadyRegistredException, ServerException {

		assertEnabledForServer();

		ProfileDataService dataService = new ProfileDataService(context);
		try {
			return dataService.fetchDemographics();
		} catch (SettingsException e) {
			throw new ServerException("ERR_SETTINGS");
		}
	}

	/**
	 * <p>Retrieve a list of interests for any category in the list of categories.
	 * </p>
	 * @param context
	 * @param selectedInterests
	 * @throws ServerException
	 *             If an error occurs while communicating with the server.
	 */
	public static List<NamedObject> fetchInterests(Context context, List<NamedObject> selectedInterests) throws ServerException{
		assertEnabledForServer();

		ProfileDataService dataService = new ProfileDataService(context);
		try {
			return dataService.fetchInterests(selectedInterests);
		} catch (SettingsException e) {
			throw new ServerException("ERR_SETTINGS");
		}
	}

	/**
	 * Fetches the user profile from the server and returns the locally stored profile.
	 *
	 * @param context
	 * @return the subscriber profile
	 * @throws ServerException
	 *             If an error occurs while communicating with the server.
	 */
	public static SubscriberProfile fetchProfile(Context context) throws ServerException, SuspendedException,
			ConnectionException, TerminatedException{
		assertEnabled();

		ProfileService profileService = new ProfileService(context);
		try {
			profileService.fetchProfile();
			SubscriberSettingsDao ss = new SubscriberSettingsDao(context);
			return ss.getSubscriberProfile();
		} catch (SettingsException e) {
			throw new ConnectionException("ERR_SETTINGS");
		}
	}

	/**
	 * <p>Retrieve a list of states.
	 * </p>
	 *
	 * @param context
	 * @throws ServerException
	 *             If an error occurs while communicating with the server.
	 */
	public static List<NamedObject> fetchStates(Context context) throws ServerException{
		assertEnabledForServer();

		ProfileDataService dataService = new ProfileDataService(context);
		try {
			return dataService.fetchStates();
		} catch (SettingsException  e) {
			throw new ServerException("ERR_SETTINGS");
		}
	}


	private static void assertEnabledForServer() throws ServerException {
		if (isDisabled()) {
			throw new ServerException("Vantor is disabled");
		}
	}

	/**
	 * Returns a bundle describing the next ad, or null.
	 *
	 * @param parentContext
	 * @return ad bundle or null
	 */
	public static Bundle getAd(Context parentContext, GetAdParams params) throws TerminatedException {
		return getAd(parentContext, params, null);
	}

	/**
	 * Returns the ad object record for the given bundle. If it no longer exists, returns null.
	 *
	 * @param adBundle
	 * @return Ad or null
	 */
	public static Ad getAdForState(Context context, Bundle adBundle) {
		if (isDisabled())
			return null;

		BaseDao<Ad> dao = new AdsDao(context);
		try {
			return dao.findById(adBundle.getLong(AD_STATE_BUNDLE_EXTRA_ID));
		} catch (DbOpenException e) {
			return null;
		}
	}

	public static Context getApplicationContext(){
		return applicationContext;
	}

	public static HostApplication getHostApplication() {
		return hostApplication;
	}

	/**
	 * Provides the count of campaigns which are part of the user's inbox.
	 * @return campaign count
	 */
	public static int getInboxCampaignCount(boolean inAppOnly) {
		return CallatorService.getInboxContents(inAppOnly).size();
	}

	/**
	 * Provides all ads that are part of the user's inbox.
	 * The campaigns are sorted by last seen, most recent first.
	 * 
	 * @return inbox campaigns
	 */
	public static ArrayList<CampaignEntry> getInboxContents(boolean inAppOnly) {
		ArrayList<CampaignEntry> inboxContents = new ArrayList<>();

		// not enabled or terminated
		if (isDisabled() || CallatorService.getStatus(applicationContext).getAccountStatus().equals(AccountStatus.TERMINATED))
			return inboxContents;

		// get inbox ads
		List<Ad> ads = new AdsDao(applicationContext).findInboxAds();

		if (ads == null || ads.isEmpty())
			return inboxContents;

		sortAdsByLastSeen(ads);

		for (Ad ad : ads) {
			// Survey ads and ads hidden by the filter are left out. When inAppOnly is set, only
			// favourites are kept.
			if (AdFilterHelper.isInvisible(ad) || AdFilterHelper.hasKey(ad, "SUR_KEY"))
				continue; // invisible or survey?
			if (!ad.isFavourite() && inAppOnly)
				continue; // favourite only?

			String offerText = ad.getOfferText();
			if (TextUtils.isEmpty(offerText)) {
				offerText = ad.getNotificationHeader();
			}

			CampaignEntry campaignInfo = new CampaignEntry(ad.getCampaignId(), offerText, ad
					.getAdEnd().getTime());

			inboxContents.add(campaignInfo);
		}

		return inboxContents;
	}

	/**
	 * Retrieves the SubscriberProfile object from db.
	 *
	 * @param context
	 * @return SubscriberProfile
	 */
	public static SubscriberProfile getProfile(Context context){

		if (isDisabled())
			return null;
		
		SubscriberSettingsDao ss = new SubscriberSettingsDao(context);
		SubscriberProfile profile = null; 
		try {
			profile = ss.getSubscriberProfile();
		} catch (SettingsException e) {
			// ignore, will return null
		}
		return profile;
	}

	/**
	 * Returns current status of the SDK.
	 *
	 * @param context
	 * @return {@link Status} object with the status of the account
	 */
	public static Status getStatus(Context context) {
		StatusImpl status = new StatusImpl();
		if (isDisabled()) {
			status.setAccountStatus(AccountStatus.NOT_REGISTERED);
			return status;
		}
		SubscriberSettingsDao ss = new SubscriberSettingsDao(context);
		try {
			status.setAccountStatus(toAccountStatus(ss.getAccountStatus()));
		} catch (SettingsException e) {
			status.setAccountStatus(AccountStatus.NOT_REGISTERED);
		}
		return status;
	}

	/**
	 * <p>Initializes the mobile SDK.
	 * </p>
	 *
	 * @see #init(Context, HostApplication)
	 * @param parentContext
	 *            Host Android SDK Context.
	 */
	public static void init(Context parentContext){
		CallatorService.init(parentContext, null);
	}

	/**
	 * returns true if SDK enabled internally, terminated state can be checked
	 * by using {@link #getStatus(Context)}
	 * 
	 * @return true if enabled
	 */
	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * Prepares the ad log for the given ad state.
	 *
	 * @param adBundle
	 * @param ad
	 * @param adService
	 * @return AdLog containing relevant ad information
	 */
	public static AdLog prepareAdLog(Bundle adBundle, Ad ad, AdService adService){
		if (isDisabled())
			return null;

		// The log date is the DISPLAYED timestamp. It is 0, the epoch, when the display step was
		// never recorded.
		long timestamp = adBundle.getLong(CallatorService.adDisplayTimestampKey);

		AdLog adLog = AdLog.createAdLog(ad, new Date(timestamp));
		// The log starts out unsaved. A save date equal to the view date is filled in only when
		// the ad itself is not saved.
		adLog.setAdSaved(false);
		if (!ad.getSaved())
			adLog.setDateOfSave(adLog.getDateOfView());

		adService.saveAd(ad);

		return adLog;
	}

	/**
	 * Call this method to process push messages from a data map.
	 *
	 * @param data map containing push message
	 * @return true if the given data was processed as a push message.
	 */
	public static boolean processPushMessage(Map<String, String> data) {
		return isDisabled() ? false : CloudMessageProcessor.processMessage(applicationContext, data);
	}

	/**
	 * Host application should call this method to record its last use,
	 * which is used by the inactive ad filter.
	 */
	public static void registerHostApplicationUsage(){
		if (isDisabled())
			return;

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).edit();
		Date date = new Date();
		editor.putLong(HOST_APP_LAST_USE, date.getTime());

		SimpleDateFormat dmt = new SimpleDateFormat();
		Logger.d(TAG, "Host app set date for inactive filter. ts: " + date.getTime()
				+ " read format: " + dmt.format(date));
		editor.commit();
	}

	/**
	 * Call this method to register user's cloud messaging token.
	 *
	 * @param registrationId push token
	 */
	public static void registerPushToken(String registrationId){
		if (isDisabled())
		{
			return;
		}

		try {
			AdSystemSettingsDao adSystemSettingsDao = new AdSystemSettingsDao(applicationContext);
			adSystemSettingsDao
					.setCloudMessagingRegistrationState("GOT_TOKEN");
			adSystemSettingsDao.setCloudMessagingToken(registrationId);

			// The token is stored before the job is queued, so the registration service can read
			// it. 39 is the job id passed to CallatorJobIntentService.
			CallatorJobIntentService.enqueueWork(39, new Intent(applicationContext, CloudMessagingRegistrationService.class), CloudMessagingRegistrationService.class);

		} catch (SettingsException settingsException) {
			// ignored
		}
	}

	/**
	 * Registers the account using the advertising id.
	 *
	 * @param context
	 * @throws ConnectionException
	 * @throws ServiceException
	 */
	public static void registerWithAdvertisingId(Context context) throws ConnectionException, ServiceException {

		assertEnabled();

		AdvertisingIdRegistrationService registrationService = new AdvertisingIdRegistrationService(context);
		try {
			// Terminated and suspended accounts are swallowed without error, and only server
			// failures reach the caller.
			registrationService.register();
		} catch (TerminatedException e) {
		} catch (SuspendedException e) {
		} catch (ServerException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * <p>Validates and requests permissions required by the SDK for it to display Ads.</p>
	 *
	 * @param parentContext Required to check for missing permissions
	 * @param permissionsHostAppWontRequest Permissions not to request at this point, use null if all permissions should be requested
	 */
	public static void requestPermissionsIfNeeded(Context parentContext, String[] permissionsHostAppWontRequest) {
		if (parentContext == null ||  isDisabled()) {
			return;
		}

		String[] permissionsToRequest;
		if (null != permissionsHostAppWontRequest) {

			final List<String> permissionsRequiredByCallator = new ArrayList<String>();
			final List<String> permissionsHostAppWillDeclare = Arrays.asList(permissionsHostAppWontRequest);

			// The SDK permission list minus the ones the host app says it will not request. If
			// nothing remains, no request is made.
			for (String permission : CallatorPermissionConst.PERMISSIONS) {
				if (!permissionsHostAppWillDeclare.contains(permission)) {
					permissionsRequiredByCallator.add(permission);
				}
			}

			permissionsToRequest = permissionsRequiredByCallator.toArray(new String[permissionsRequiredByCallator.size()]);
		}
		else {
			permissionsToRequest = CallatorPermissionConst.PERMISSIONS;
		}

		if (null != permissionsToRequest && permissionsToRequest.length > 0) {
			// request the remaining required permissions
			CallatorPermission.getPermission(parentContext,
					permissionsToRequest,
					123, "", "")
					.enqueue(new CallatorPermissionResultCallback() {
						@Override
						public void onComplete(CallatorPermissionResponse response) {
							response.isGranted();
						}
					});
		}
	}

	/**
	 * Enables or disables End of Call Report trigger for this application.
	 *
	 * @param context
	 * @param enabled True to enable trigger, False to disable.
	 * @throws ConnectionException
	 * @throws ServiceException
	 */
	public static void setEndOfCallTriggerEnabled(Context context, boolean enabled) throws ConnectionException,
			ServiceException, TerminatedException {

		assertEnabled();
		if (CallatorService.getStatus(context).getAccountStatus().equals(AccountStatus.TERMINATED))
			throw new TerminatedException();

		AccountService accountService = new AccountService(context);
		try {
			if (enabled) {
				accountService.enableEndOfCallTrigger();
			}
			else {
				accountService.disableEndOfCallTrigger();
			}
		} catch (ServerException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Triggers ad download or registration when needed and sends a ping with the current state.
	 */
	public static void update() {
		final Context context = applicationContext;
		if (context == null)
			return;

		// Work runs off the caller's thread because it touches the database and network. The
		// timestamp is read before the lock, so each ping carries the previous ping time even if
		// it has to wait.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.d(TAG, "update: run start");

				String timeStamp;
				try {
					timeStamp = String.valueOf(CallatorPingHelper.getTimeStamp(context));
					CallatorPingHelper.saveTimeStamp(context);
				} catch (Exception e) {
					// On failure the exception message is sent in the ping instead of a timestamp,
					// so the ping is still sent.
					timeStamp = e.getMessage();
					Logger.logException(e);
				}

				// allowing only one thread to update
				synchronized (CallatorPingHelper.mLock) {
					Logger.d(TAG, "update: inside sync");
					boolean disabled = isDisabled();
					int accountStatus = -1;
					boolean userLogged = false;
					boolean failed;
					// account status
					String accountStatusText;
					try {
						accountStatus = new SubscriberSettingsDao(context).getAccountStatus();
						accountStatusText = String.valueOf(accountStatus);
						failed = false;
					} catch (Exception e) {
						accountStatusText = e.getMessage();
						Logger.logException(e);
						failed = true;
					}
					// logged or not
					String userLoggedText;
					try {
						userLogged = (new PersistanceService(getApplicationContext())
								.isUserLogged());
						userLoggedText = String.valueOf(userLogged);
					} catch (Exception e) {
						userLoggedText = e.getMessage();
						Logger.logException(e);
						failed = true;
					}

					// If either status read fails, no registration or download is started, because
					// acting on a default status of -1 or logged-out state could trigger a
					// needless registration. The ping is still sent with the error text.
					if (!disabled && !failed) {
						try {
							triggerAdOrRegistration(context, accountStatus, userLogged);
						} catch (Exception e) {
							Logger.logException(e);
						}
					}

					// send ping
					try {
						CallatorPingHelper.sendPing(context, disabled, accountStatusText, userLoggedText,
								timeStamp);
					} catch (Exception e) {
						Logger.logException(e);
					}
					Logger.d(TAG, "update: sync end");
				}
				Logger.d(TAG, "update: run end");
			}
		}).start();
	}

	/**
	 * Displays best available ad.
	 *
	 * @param parentContext
	 */
	public static void viewAd(Context parentContext){
		viewAd(parentContext, null);
	}

	/**
	 * Shows the profile update view.
	 *
	 * @param activity
	 */
	public static void viewChangeProfile(Activity activity){
		if (isDisabled())
			return;

		// A weak reference stops the background thread from keeping a finished Activity alive. If
		// the Activity is gone, nothing is shown.
		final WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (CallatorService.getStatus(applicationContext).getAccountStatus().equals(AccountStatus.TERMINATED))
					return;
				final Activity activity = activityRef == null ? null : (Activity) activityRef.get();
				if (activity == null)
					return;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ChangeProfileActivity.show(activity);
					}
				});
			}
		}).start();
	}

	/**
	 * Shows the gallery activity.
	 *
	 * @param activity
	 */
	public static void viewGallery(final Activity activity) {

		if (isDisabled()) {
			return;
		}

		final WeakReference<Activity> activityRef = new WeakReference<>(activity);

		new Thread(new Runnable() {
			@Override
			public void run() {

				if (CallatorService.getStatus(applicationContext).getAccountStatus().equals(AccountStatus.TERMINATED)) {
					return;
				}

				final Activity inner = activityRef == null ? null : (Activity) activityRef.get();

				if (inner != null) {
					inner.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(inner, MyOffersHistoryActivity.class);
							inner.startActivityForResult(intent, 1);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Enabled requires both the host application switch, which defaults to true when no
	 * HostApplication is given, and the callator_enabled resource flag. Either one can turn the SDK
	 * off.
	 */
	private static void updateEnabledState(Resources resources) {
		// host application switch
		boolean enabledHostApp = true;
		if (hostApplication != null)
			enabledHostApp = hostApplication.isCallatorEnabled();
		// kill switch
		boolean enabledKillSwitch = resources.getBoolean(R.bool.callator_enabled);
		enabled = enabledHostApp && enabledKillSwitch;
	}

	/**
	 * Handles rating event logic
	 *
	 * @param context
	 * @param adState the ad state bundle
	 * @param isActivityRunning indicates whether host Activity is currently running
	 * @return true if the rating was handled
	 */

	private static boolean handleRating(Context context, Bundle adState, boolean isActivityRunning) {

		Ad ad = getAdForState(context, adState);
		boolean clickHandled = false;
		boolean saveToDb = false;

		if (ad != null) {

			if ("R".equals(ad.getHotKey())) {

				AdService adService = new AdService(context);
				AdLog adLog = prepareAdLog(adState, ad, adService);
				AdSystemSettingsDao adSystemSettingsDao = new AdSystemSettingsDao(context);

				try {
					AdUiHelper.handleRating(ad, adLog, adState.getInt(ratingKey), adService, adSystemSettingsDao);
					clickHandled = true;
					saveToDb = true;
				} catch (SettingsException e) {
					// nothing to do
				} finally {
					if (saveToDb) {
						// A view is recorded only after a successful rating. A SettingsException
						// leaves saveToDb false, so nothing is persisted and the ad is not marked
						// actioned.
						recordAdView(context, adState, ad, adService, adLog, isActivityRunning, null);
					}
				}
			} else {
				Logger.d(TAG, "handleAdRating: Not a rating ad");
			}
		} else {
			Logger.d(TAG, "handleAdRating: Could not find ad");
		}
		return clickHandled;
	}

	/**
	 * Handles click event logic
	 *
	 * @param context
	 * @param adState the ad state bundle
	 * @param isActivityRunning indicates whether host Activity is currently running
	 * @return true if the click was handled
	 */
	private static boolean handleClick(Context context, Bundle adState, boolean isActivityRunning) {

		Ad ad = getAdForState(context, adState);
		boolean clickHandled = false;

		if (ad != null) {

			AdService adService = new AdService(context);
			AdLog adLog = prepareAdLog(adState, ad, adService);
			Bundle resultBundle = new Bundle();

			String triggerType;
			if (adState.containsKey(AD_STATE_BUNDLE_EXTRA_TRIGGER_TYPE)) {
				triggerType = adState.getString(AD_STATE_BUNDLE_EXTRA_TRIGGER_TYPE);
			} else {
				triggerType = AdTrigger.SHOW_ME_THE_OFFER.getTriggerTypeValue();
			}

			AdLogService adLogService = new AdLogService(context);
			Bundle additionalParamsDataBundle = adLogService.buildTrackingBundle(adLog, ad, triggerType,
					new Bundle(), false);

			try {
				clickHandled = AdUiHelper.handleClick(context, isActivityRunning, false, ad, adService,
						new AdSystemSettingsDao(context), new SubscriberSettingsDao(context), adLog,
						resultBundle, additionalParamsDataBundle);
			} catch (SettingsException e) {
				// nothing to do
			} finally {
				// Runs in finally, but clickHandled is true only when handleClick returned true,
				// so a failed click records nothing.
				if (clickHandled) {
					recordAdView(context, adState, ad, adService, adLog, isActivityRunning, resultBundle);
				}
			}
		} else {
			Logger.d(TAG, "handleAdClick: Could not find ad");
		}
		return clickHandled;
	}

	/**
	 * Returns a bundle describing the next ad, or null.
	 *
	 * @param parentContext
	 * @param target optional package the ad resources are shared with
	 * @return ad bundle or null
	 */
	public static Bundle getAd(Context parentContext, GetAdParams params, String target) throws TerminatedException {

		if (isDisabled())
			return null;

		// assert not terminated
		if (CallatorService.getStatus(parentContext).getAccountStatus().equals(AccountStatus.TERMINATED))
			throw new TerminatedException();

		AdService adService = new AdService(parentContext);
		Bundle bundle = null;

		Ad ad = selectNextAd(params, adService);
		if (ad != null) {
			AdDeliveryHelper adDeliveryHelper = new AdDeliveryHelper(parentContext);
			AdCategory adCategory = adDeliveryHelper.getAdCategory(ad);
			// Survey and webview ads are not described by a public bundle, so null is returned for
			// them. The download service is started in every case.
			if (adCategory != AdCategory.SURVEY && adCategory != AdCategory.WEBVIEW) {
				bundle = createPublicAdBundle(parentContext, adDeliveryHelper, ad,
						adCategory, target);
			}
		}
		// Runs even when no ad is found, so the next call may find downloaded content.
		DownloadService.startService(parentContext);
		return bundle;
	}

	/**
	 * <p>Initializes the mobile SDK.
	 * </p>
	 *
	 * @param parentContext
	 *            Host Android SDK Context.
	 * @param hostApplication
	 * 			  Optional host application parameter with required methods for configuring and callbacks
	 */
	public static void init(Context parentContext, HostApplication hostApplication) {

		if (parentContext == null)
			return;

		// The application context is stored instead of the passed one so that an Activity is not
		// kept alive by this static field.
		applicationContext = parentContext.getApplicationContext();

		if (applicationContext == null)
			return;

		CallatorService.hostApplication = hostApplication;

		long startTs = System.currentTimeMillis();

		final Resources res = applicationContext.getResources();

		// The enabled state has to be set before the helpers start, because the service start
		// below depends on it. Every helper is initialised even when disabled so that static
		// accessors do not fail.
		updateEnabledState(res);

		// update package manager information
		PackageManagerHelper.init(applicationContext);

		// init the logger
		Logger.init(applicationContext);

		// init config overrides
		ConfigOverrideStore.init(applicationContext);

		// load some device info
		DeviceInfo.init(applicationContext);

		// init header encryptor
		HeaderEncryptor.init(applicationContext);

		// set application context for post tracker
		AdPostTracker.init(applicationContext);

		SurveyUiHelper.init(applicationContext);
		AppUtils.init(applicationContext);
		AuthenticationManager.init(applicationContext);

		AdDisplayHelper.init(applicationContext);

		// configure job service
		CallatorJobIntentService.init(applicationContext);

		NetworkUtils.init(res);

		// ===============================================================================
		// Apply initialize tasks only when SDK is enabled
		// ===============================================================================
		if (enabled) {
			ServiceHelper.startLSServiceIfNecessary(applicationContext);
		}

		// Log the init time
		DebugInfo.mInitTime = System.currentTimeMillis() - startTs + 1;
	}

	static void disable() {
		enabled = false;
	}

	/**
	 * Initiates display of best available ad based on the parameters provided to getAd.
	 *
	 * @param parentContext
	 * @param inputParams Initial parameters used while building ad bundle
	 */
	public static void viewAd(Context parentContext, GetAdParams inputParams) {
		if (isDisabled())
			return;

		final WeakReference<Context> contextRef = new WeakReference<Context>(parentContext);
		final GetAdParams params = inputParams;
		final Handler handler = new Handler(Looper.getMainLooper());

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The status check reads the database, so it runs off the main thread. Only the
				// display call is posted to the main looper.
				if (CallatorService.getStatus(applicationContext).getAccountStatus().equals(AccountStatus.TERMINATED))
					return;
				handler.post(new Runnable() {

					@Override
					public void run() {
						// The context may already have been collected by now, in which case null
						// is passed on to ShowAdService.
						Context parentContext = contextRef == null ? null : contextRef.get();
						ShowAdService.showAdAfterShowMeTheOfferEvent(parentContext, params);
					}
				});
			}
		}).start();
	}

	/**
	 * Use this method instead of regular push notification processor if you have intercepted a push notification
	 * and you want to show Ad from it.
	 * @param data Expects data extra Bundle located at Intent.
	 * @return True if this bundle was processed as a push message. False otherwise.
	 */
	public static boolean processPushMessage(Bundle data) {
		return isDisabled() ? false : CloudMessageProcessor.processMessage(applicationContext, data);
	}

	/**
	 * Selects the next ad for the given parameters.
	 *
	 * @param adService
	 * @return next ad or null
	 */
	private static Ad selectNextAd(GetAdParams params, AdService adService) {

		return ShowAdService.getNextOffer(adService, (params == null ? null : params.getPhoneNumber()),
				(params == null ? null : params.getCallDuration()),
				(params == null ? null : params.getCallDirection()),
				(params == null ? null : params.getTags()),
				(params == null ? false : params.getAllTagsMustMatch()), true);
	}

	/**
	 * Call this method from your application after the host app opt-out.
	 *
	 * @param closeOptOutOnCompletion
	 */
	public static void afterHostAppOptOut(boolean closeOptOutOnCompletion){
		if (isDisabled())
			return;

		Bundle adData = new Bundle();
		adData.putBoolean("acknowledged", closeOptOutOnCompletion);

		trackOptOut(adData);
	}

	/**
	 * Call this method and pass in the Campaign ID to display an inApp campaign or an advert within your application.
	 *
	 * @param campaignId
	 */
	public static void displayInAppCampaign(long campaignId) {
		if (isDisabled())
			return;

		AdUiHelper.validateAndShowInAppAd(applicationContext, campaignId);
	}

	private static void saveDefaultAdLog(Context context, Bundle adState, boolean isActivityRunning) {

		Ad ad = getAdForState(context, adState);

		if (ad != null) {
			// set it's view and save
			AdService adService = new AdService(context);
			AdLog adLog = prepareAdLog(adState, ad, adService);
			recordAdView(context, adState, ad, adService, adLog, isActivityRunning, null);
		} else {
			Logger.d(TAG, "saveDefaultAdLog: Could not find ad");
		}
	}

	private static void triggerAdOrRegistration(Context context, int adStatus, boolean userLogged){

		if (context == null)
			return;

		if (AppUtils.isUpdateBlocked())
			return;

		// Status code 1 is ACTIVE, as in toAccountStatus. In any other state, or when the user is
		// not logged in, auto-registration runs instead of a download.
		if (userLogged && adStatus == 1){ // user logged in and account active
			// call ads process
			Logger.d(TAG, "Calling getAds");
			DownloadService.startServiceWithTryDownloadNow(context);
		}
		else {
			Logger.d(TAG, "Calling autoregistration");
			new AutoRegisterHelper().autoRegister(context);
		}
	}

	// save adlog and set the closed flags
	private static void recordAdView(Context context, Bundle adState, Ad ad, AdService adService, AdLog adLog,
									 boolean isActivityRunning, Bundle resultBundle) {
		long uptimeDiff = adState.getLong(CallatorService.adDisplayUptimeKey);
		// Display uptime comes from the DISPLAYED step; if that step never ran the key reads 0 and
		// the duration becomes the whole device uptime. Example: displayed at uptime 120000 ms,
		// closed at 125500 ms, so the duration is 5500 ms.
		long duration = SystemClock.uptimeMillis() - uptimeDiff;

		// then persist changes
		ad.incrementView();
		adLog.setAdViewDuration(duration);
		// If saving the ad fails, the method returns before the log is written and before the
		// closed flags are set. A later CLOSED event can then still record the view.
		try {
			adService.saveAd(ad); // save
		} catch (DbOpenException e) {
			return;
		}

		// rating ads without hot key data default to "0"
		if (ad.getHotKey() != null && "R".equals(ad.getHotKey())
				&& adLog.getHotKeyData() == null) {
			// Rating ads are logged with hot key data "0" when no rating was set, for example when
			// the ad is closed without rating.
			adLog.setHotKeyData("0");
		}

		// log the ad view
		String triggerType;
		if (adState.containsKey(AD_STATE_BUNDLE_EXTRA_TRIGGER_TYPE)) {
			triggerType = adState.getString(AD_STATE_BUNDLE_EXTRA_TRIGGER_TYPE);
		} else {
			triggerType = AdTrigger.SHOW_ME_THE_OFFER.getTriggerTypeValue();
		}

		AdLogService adLogService = new AdLogService(context);
		adLogService.logAdDisplay(adLog, ad, triggerType, resultBundle);
		Logger.d(TAG, "AdLog saved.");

		// make sure we know ad view is closed so we don't try
		// hide/notify twice

		adState.putBoolean(CallatorService.closeAdKey, true);
		adState.putBoolean(CallatorService.adEverClosedKey, true);

		// revoke the uri permissions granted for the ad
		if (isActivityRunning) {
			revokeAdPermissions(context, ad);
		}

		try {
			// Settings failures are ignored here because the view and log have already been saved.
			AdUiHelper.setLastEventDateForGroupIfNeeded(context, ad, adLog.getDateOfView());
		} catch (SettingsException e) {
			// nothing to do
		}

		if (hostApplication != null) {
			hostApplication.onRefreshInbox();
		}
	}

	private static void revokeAdPermissions(Context context, Ad ad) {

		AdDeliveryHelper adDeliveryHelper = new AdDeliveryHelper(context);
		AdCategory adCategory = adDeliveryHelper.getAdCategory(ad);
		if (adCategory != null) {
			ArrayList<String> adResourceKeys = new ArrayList<String>();
			ArrayList<String> adResourceUris = new ArrayList<String>();
			// Despite its name, this call only collects the URIs, so it is reused here to build
			// the same list for revoking.
			grantAdUris(context, adDeliveryHelper, ad, adCategory, adResourceKeys, adResourceUris);
			for (String uri : adResourceUris) {
				Logger.d(TAG, String.format("Revoking permission granted for %s", uri));
				context.revokeUriPermission(Uri.parse(uri), Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}
	}

	// collects the resource keys and their content uris of the ad
	private static void grantAdUris(Context context, AdDeliveryHelper adDeliveryHelper, Ad ad,
									AdCategory adCategory, ArrayList<String> adResourceKeys, ArrayList<String> adResourceUris) {
		// Atomic-delivery categories contribute no resource files, so their bundles carry no
		// resource keys or uris.
		if (!adCategory.isAtomicDelivery()) {
			Map<String, File> adAssetFiles = adDeliveryHelper.getCampaignResources(ad.getCampaignId());
			if (adAssetFiles != null) {
				for (String key : adAssetFiles.keySet()) {
					Uri uri = getFileUri(context, adAssetFiles.get(key));
					adResourceKeys.add(key);
					adResourceUris.add(uri.toString());
				}
			}
		}
	}

	private static Uri getFileUri(Context context, File fileName) {
		// The authority must match the FileProvider declared in the manifest as
		// "<package>.callator.files", otherwise getUriForFile throws IllegalArgumentException.
		return FileProvider.getUriForFile(context, context.getPackageName() + ".callator.files",
				fileName);
	}

	/**
	 * Maps the stored status codes. 4 and any unknown code fall back to NOT_REGISTERED, the same
	 * value used when settings cannot be read.
	 */
	private static AccountStatus toAccountStatus(int accountStatus) {
		switch (accountStatus) {
			case 0:
				return AccountStatus.NOT_REGISTERED;
			case 1:
				return AccountStatus.ACTIVE;
			case 2:
				return AccountStatus.DISABLED;
			case 3:
				return AccountStatus.TERMINATED;
			case 4:
				return AccountStatus.NOT_REGISTERED;
			default:
				return AccountStatus.NOT_REGISTERED;
		}
	}

	/**
	 * Tracks the host app opt-out event.
	 *
	 * @param params
	 */
	private static void trackOptOut(Bundle params){
		TrackingService.track(getApplicationContext(), "optout_from_hostapp", params);
	}

	/**
	 * Sort the ads list by LastSeen, most recent first
	 * 
	 * @param ads
	 */
	private static void sortAdsByLastSeen(List<Ad> ads) {
		// Ads without a last-seen date go last, and the others are ordered newest first.
		Collections.sort(ads, new Comparator() {

			public int compareByLastSeen(Ad a1, Ad a2) {
				if (a1.getLastSeen() == null && a2.getLastSeen() == null) {
					return 0;
				} else if (a1.getLastSeen() == null) {
					return 1;
				} else if (a2.getLastSeen() == null) {
					return -1;
				}
				// Negating compareTo turns the ascending order into a descending one.
				// Date.compareTo only returns -1, 0 or 1, so negating it cannot overflow.
				return a1.getLastSeen().compareTo(a2.getLastSeen()) * -1;
			}

			public int compare(Object first, Object second) {
				return compareByLastSeen((Ad) first, (Ad) second);
			}
		});
	}

	// =======================================================================

	public static class CampaignEntry implements Serializable {

		private static final long serialVersionUID = -1788389252529500451L;
		private final long mCampaignId;
		private final String mOfferText;
		private final long mExpiryTimeStamp;

		CampaignEntry(long campaignId, String offerText, long expiryTimeStamp) {
			super();
			this.mCampaignId = campaignId;
			this.mOfferText = offerText;
			this.mExpiryTimeStamp = expiryTimeStamp;
		}

		public void displayCampaign() {
			ShowAdService.showAdAfterGalleryEvent(applicationContext, mCampaignId);
		}

		public long getExpiryTimeStamp() {
			return mExpiryTimeStamp;
		}

		public long getCampaignId() {
			return mCampaignId;
		}

		public String getOfferText() {
			return mOfferText;
		}

		/**
		 * Retrieve a small thumbnail for this ad
		 * 
		 * @return thumbnail or null if not available
		 */
		public Bitmap getThumbnail() {
			AdDeliveryHelper adDeliveryHelper = new AdDeliveryHelper(applicationContext);
			File adFile = adDeliveryHelper.getResourceFileForKey(mCampaignId, "images_SINGLE");
			Bitmap bitmap = null;
			if (adFile != null && adFile.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at 1/8 of the width and height, so 1/64 of the pixels: a 1080x1920 image
				// gives a 135x240 thumbnail.
				options.inSampleSize = 8;
				try {
					bitmap = BitmapFactory.decodeFile(adFile.getAbsolutePath(), options);
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
			return bitmap;
		}
	}
}
