package com.callator.mobile.sdk.service.ad;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.callator.mobile.configuration.ConfigurationStore;
import com.callator.mobile.dao.AdValidator;
import com.callator.mobile.dao.DeferredCampaignDao;
import com.callator.mobile.features.callinfo.CallDirection;
import com.callator.mobile.features.callinfo.CallInfo;
import com.callator.mobile.model.Ad;
import com.callator.mobile.model.DeferredCampaignInfo;
import com.callator.mobile.model.ad.trigger.AdTriggerType;
import com.callator.mobile.sdk.AccountStatus;
import com.callator.mobile.sdk.GetAdParams;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.activity.AdActivity;
import com.callator.mobile.sdk.activity.OverlayAdActivity;
import com.callator.mobile.sdk.activity.SurveyActivity;
import com.callator.mobile.sdk.dao.AdSystemSettingsDao;
import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.exception.DbOpenException;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.model.SMSData;
import com.callator.mobile.sdk.permissions.CallatorPermission;
import com.callator.mobile.sdk.permissions.CallatorPermissionConst;
import com.callator.mobile.sdk.permissions.CallatorPermissionResponse;
import com.callator.mobile.sdk.permissions.CallatorPermissionResultCallback;
import com.callator.mobile.sdk.permissions.CallatorPermissionUtil;
import com.callator.mobile.sdk.service.DownloadService;
import com.callator.mobile.sdk.utils.PackageManagerHelper;
import com.callator.mobile.service.AdService;
import com.callator.mobile.service.CallatorJobIntentService;
import com.callator.mobile.utils.DeviceInfo;
import com.callator.mobile.utils.StringUtils;
import com.callator.mobile.utils.device.DeviceLockChecker;
import com.callator.mobile.utils.tracking.AdPostTracker;
import com.callator.mobile.utils.log.Logger;
import com.callator.mobile.utils.log.CallatorLogLevel;
import com.callator.sdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Job service that turns trigger intents into ad displays. Every static entry point only builds an
 * ACTION_SHOW_AD intent and enqueues it with job id 31; the choice of ad and the display happen
 * later in onHandleWorkImpl on the job's worker thread.
 */
public class ShowAdService extends CallatorJobIntentService {


	private static final String TAG = "ShowAdService";

	/**
	 * Action to show the ad. Extra should contain {@link ShowAdService#EXTRA_AD_TRIGGER_CONTEXT}.
	 */
	private static final String ACTION_SHOW_AD = "action_show_ad";



	/**
	 * Action that is broadcasted, when no ad was found to show for the show-me-the-offer trigger
	 */
	public static final String ACTION_NO_AD_TO_SHOW = "no_ad_to_show";


	/**
	 * Extra with {@link AdTrigger}
	 */
	public static final String EXTRA_AD_TRIGGER = "extra_add_trigger";


	private static final String EXTRA_AD_TRIGGER_CONTEXT = "ad_trigger_context";



	private static final String EXTRA_ANIMATED_GIF_RESOURCE_NAME = "extra_animated_gif_resource_name";

	private static final String EXTRA_WEBM_URL = "extra_webm_url";



	private AdService adService;

	private SubscriberSettingsDao subscriberSettings;

	private AdSystemSettingsDao adSystemSettings;

	private DeferredCampaignDao deferredCampaignDao;



	@Override
	public void onCreate() {
		super.onCreate();

		this.adService = new AdService(this);
		this.adSystemSettings = new AdSystemSettingsDao(this);
		this.deferredCampaignDao = new DeferredCampaignDao(this);
		this.subscriberSettings = new SubscriberSettingsDao(this);
	}

	@Override
	public void onHandleWorkImpl(Intent intent) {

		// check the result of permission requests on alreadyAccepted or asking user dialog
		if (getResources().getBoolean(R.bool.callator_disable_permission_dialogs)) {
			handleShowAdIntent(intent);
		} else {
			CallatorPermissionResponse response = null;
			try {
				response = CallatorPermission.getPermission(
						getApplicationContext(),
						CallatorPermissionConst.PERMISSIONS,
						123,
						"",
						""
				).call();
			} catch (InterruptedException e) {
				Logger.logException(e);
			}
			// If the permission call is interrupted, response stays null and this line throws.
			if (response.isGranted()) {
				handleShowAdIntent(intent);
			}
		}
	}

	private void handleShowAdIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		if (!ACTION_SHOW_AD.equals(intent.getAction())) {
			return;
		}

		// Ads are shown only while the account status is ACTIVE.
		if (!CallatorService.getStatus(ShowAdService.this).getAccountStatus().equals(AccountStatus.ACTIVE)) {
			Logger.i(TAG, "Account is not ACTIVE and no ads will be shown.");
			return;
		}

		// start the download in the meantime
		try {
			// A download is started before the trigger is processed. An advertising-id change asks
			// for an immediate download. A settings failure stops the whole intent, so no ad is
			// shown.
			if (subscriberSettings.hasAdvertisingIdChangedSinceLastAdvertisingIdRegistration()) {
				DownloadService.startServiceWithTryDownloadNow(ShowAdService.this);
			} else {
				DownloadService.startService(ShowAdService.this);
			}
		} catch (SettingsException e) {
			return;
		}

		// Intents without a trigger context are ignored, since every branch below needs one.
		if (!intent.hasExtra(EXTRA_AD_TRIGGER_CONTEXT)) {
			Logger.w(TAG, "EXTRA_AD_TRIGGER_CONTEXT is not present in the intent. No ad will be shown.");
			return;
		}

		final AdTriggerContext adTriggerContext = intent.getParcelableExtra(EXTRA_AD_TRIGGER_CONTEXT);
		final AdTrigger adTrigger = adTriggerContext.getAdTrigger();

		switch (adTrigger) {
			case EOC:

				// Before API 22, the running-activity check is skipped unless GET_TASKS is
				// granted. Without it, an EoC ad may stack on top of an ad already showing.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
					// On older versions running activities are only checked with the GET_TASKS permission
					if(androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.GET_TASKS)== PackageManager.PERMISSION_GRANTED) {
						if(isAdActivityShowing()) {
							return;
						}
					}

				} else {
					if(isAdActivityShowing()) {
						return;
					}
				}


				// The animated-gif and webm extras take priority over a normal EoC ad lookup.
				if (intent.hasExtra(EXTRA_ANIMATED_GIF_RESOURCE_NAME)) {
					showAnimatedGifAd(intent.getStringExtra(EXTRA_ANIMATED_GIF_RESOURCE_NAME), adTriggerContext);
				} else if (intent.hasExtra(EXTRA_WEBM_URL)) {
					showWebmAd(intent.getStringExtra(EXTRA_WEBM_URL), adTriggerContext);
				} else {
					showEocAd(adTriggerContext);
				}
				break;
			case SC:
				showCallEndedAd(adTriggerContext);
				break;

			case SHOW_ME_THE_OFFER:

				showNextOfferOrBroadcast(adTriggerContext);
				break;

			default:
				dispatchTrigger(adTriggerContext);
				break;
		}
	}

	private boolean isAdActivityShowing() {
		if (isActivityRunning()) {
			Logger.i(TAG, "AdActivity is running, anny trigger will be skiped");
			return true;
		}

		return false;
	}


	/**
	 * Since API 21, getRunningTasks returns only the caller's own tasks. This checks the base
	 * activity of each task against the three ad screens.
	 */
	protected Boolean isActivityRunning() {
		String[] classNames = {
				AdActivity.class.getName(),
				OverlayAdActivity.class.getName(),
				SurveyActivity.class.getName()
		};

		ActivityManager activityManager = (ActivityManager) getBaseContext()
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (Arrays.asList(classNames).contains(task.baseActivity.getClassName()))
				return true;
		}
		return false;
	}

	/**
	 * Rejects survey ads (hot key "SUR_KEY") and web-view ads for this trigger type.
	 */
	private static void applyAdValidator(AdTriggerType triggerType) {
		triggerType.setAdValidator(
				new AdValidator() {
					@Override
					public boolean isValid(Ad ad) {
						return !"SUR_KEY".equals(ad.getHotKey())
								&& !"WEB_VIEW".equals(ad.getAdType());
					}
				}
		);
	}


	/**
	 * Lookup order is a phone number, then tags, then the generic trigger type 0. When filtering
	 * is requested, only the generic path applies the survey and web-view validator.
	 */
	public static Ad getNextOffer(AdService service, String phoneNumber, Long callDurationInMillis, CallDirection callDirection, String[] tags,
			boolean allTagsMustMatch, boolean filterSurveyAndWebViewAds) {
		boolean hasPhoneNumber = !StringUtils.isEmpty(phoneNumber);
		boolean hasTags = tags != null && tags.length > 0;
		boolean allowAllAdTypes = !filterSurveyAndWebViewAds;
		Ad ad;
		if (hasPhoneNumber) {
			Logger.d(TAG, String.format("getNextOffer: PhoneNumber=%s", phoneNumber));
			ad = service.findAdForCallWithValidator(phoneNumber, callDurationInMillis, callDirection, allowAllAdTypes);
		} else if (hasTags) {
			Logger.d(TAG, String.format("getNextOffer: Tags=%s", Arrays.toString(tags)));
			ad = service.findAdForTags(tags, allTagsMustMatch, allowAllAdTypes);
		} else {
			AdTriggerType triggerType = new AdTriggerType(AdTriggerType.VALUE_EOC);
			if (!allowAllAdTypes) {
				applyAdValidator(triggerType);
			}
			ad = service.findAdToShowForTrigger(triggerType, callDurationInMillis);
		}
		return ad;
	}


	/**
	 * Show the ad for a started call.
	 */
	private void showCallEndedAd(AdTriggerContext adTriggerContext) {
		// get the ad
		final Ad ad = adService.findAdForCallEnded(adTriggerContext.getCallOtherPartyNumber(), adTriggerContext.getCallDurationInMillis());
		if (ad == null) {
			return;
		}

		// The display time is recorded before the activity starts. If the settings write throws,
		// the ad is not shown.
		try {
			// set last display date
			adSystemSettings.setLastEoCAdDisplayDateTime();

			// finally show the ad itself
			AdActivity.showAdActivity(ShowAdService.this, ad.getId(), adService.getAdCategory(ad), ad.getDisplayFormat(), adTriggerContext, ad.getOverlaySize(), ad.getRatio());

		} catch (SettingsException e) {
			// this shouldn't ever happen. if it does, no ad can't be then shown
		}
	}


	private void showEocAd(final AdTriggerContext adTriggerContext) {

		if (!adService.isEoCTimeAllowed()) {
			return;
		}


		try {
			final Ad ad = adService.findAdForCall(adTriggerContext.getCallOtherPartyNumber(), adTriggerContext.getCallDurationInMillis(), adTriggerContext.getCallDirection());



			if (ad != null) {
				// set last display date
				adSystemSettings.setLastEoCAdDisplayDateTime();

				// Show Wrapper Notifications
				if (!showWrapperNotificationIfNecessary(this, ad, adTriggerContext, String.valueOf(1))) {
					scheduleAdDisplay(ad, adTriggerContext);
				}
			} else {

				// A fallback ad is used only when no call-specific ad exists and the EoC cooldown
				// rules permit one. Only this fallback path increments the daily EoC count.
				if (!adService.shouldShowEoCAd()) {
					return;
				}

				final Ad ad2 = adService.findAdToShowForTrigger(new AdTriggerType(AdTriggerType.VALUE_EOC), adTriggerContext.getCallDurationInMillis());

				if (ad2 == null) {
					// should not happen, but ...
					return;
				}

				// set last display date
				adSystemSettings.setLastEoCAdDisplayDateTime();
				// Increment shown ads count by one
				adSystemSettings.incrementEoCShowedAdDailyCount();

				// Show Wrapper Notifications
				if (!showWrapperNotificationIfNecessary(this, ad2, adTriggerContext, String.valueOf(0))) {
					scheduleAdDisplay(ad2, adTriggerContext);
				}
			}
		} catch (SettingsException e) {
			// this shouldn't ever happen. if it does, no ad can't be then shown
		}
	}

	/**
	 * Schedule the display of an ad after ADSet's CallEndedDelay interval
	 */
	private void scheduleAdDisplay(final Ad ad, final AdTriggerContext adTriggerContext){
		// The ad opens after getCallEndedDelay milliseconds on a new Timer thread, which may
		// outlive this job. If reading the delay fails, the ad is silently dropped, even though
		// the last display time was already recorded.
		final int delay;
		Timer timer = new Timer();
		try {
			delay = adSystemSettings.getCallEndedDelay();
			timer.schedule(new TimerTask() {
						@Override
						public void run() {
							Logger.d(TAG, "Ad showed after "+delay+" ms delay");
							// finally show the ad itself
							AdActivity.showAdActivity(ShowAdService.this, ad.getId(), adService.getAdCategory(ad), ad.getDisplayFormat(), adTriggerContext, ad.getOverlaySize(), ad.getRatio());
						}
					},
					delay
			);
		} catch (SettingsException e) {
			return;
		}
	}


	private void dispatchTrigger(AdTriggerContext adTriggerContext) {
		Ad ad = null;
		switch (adTriggerContext.getAdTrigger()) {
			case AIRPLANE_MODE:
				ad = adService.findAdToShow(new AdTriggerType(AdTriggerType.VALUE_AIRPLANE));
				break;
			case POWER_CHARGER:
				ad = adService.findAdToShow(new AdTriggerType(AdTriggerType.VALUE_CHARGER));
				break;
			case WIFI: {
				String wifiSsid = adTriggerContext != null ? adTriggerContext.getWifiSsid() : null;
				ad = adService.findAdForWifiConnect(wifiSsid);
				break;
			}
			case WIFI_TO_MOBILE:
				ad = adService.findAdToShow(new AdTriggerType(AdTriggerType.VALUE_WIFI_TO_MOBILE));
				break;
			case ROAMING:
				ad = adService.findAdToShow(new AdTriggerType(AdTriggerType.VALUE_ROAMING));
				break;
			case CM:
				ad = findCampaignAd(adTriggerContext);
				break;
			case UNINSTALL: {
				String packageName = adTriggerContext == null ? null : adTriggerContext.getPackageName();
				if (!StringUtils.isEmpty(packageName)) {
					ad = adService.findAdToShowForUninstall(packageName);
				}
				break;
			}
			case WIFI_AVAILABLE: {
				ArrayList<String> wifiSids = adTriggerContext == null ? null : adTriggerContext.getAvailableWifiSids();
				if (wifiSids != null && wifiSids.size() > 0) {
					ad = adService.findAdForWifiAvailable(wifiSids);
				}
				break;
			}
			case SMS: {
				SMSData smsData = adTriggerContext == null ? null : adTriggerContext.getSmsData();
				adService.updateSmsActivatedAds(smsData);
				Ad smsAd = adService.findAdForSms(smsData);
				// An SMS ad that arrives while the screen is off or locked is not shown. Its
				// campaign is stored as a non-delayed deferred campaign, and the UNLOCK trigger
				// picks it up later. handleSmsData runs before this check, so it runs whether or
				// not an ad is found.
				if (smsAd != null && !isScreenUnlocked(this)) {
					Logger.d(TAG, "SMS: Deferring campaign displaying to unlock");
					DeferredCampaignInfo deferredCampaignInfo = new DeferredCampaignInfo(smsAd.getCampaignId(), new Date().getTime(), false);
					deferredCampaignDao.updateDeferredCampaign(deferredCampaignInfo);
					break;
				}
				ad = smsAd;
				break;
			}
			case GALLERY:
				ad = findCampaignAd(adTriggerContext);
				break;
			case REBOOT:
				ad = adService.findAdToShow(new AdTriggerType(AdTriggerType.VALUE_REBOOT));
				break;
			case UNLOCK: {
				List<DeferredCampaignInfo> deferredCampaigns;
				try {
					deferredCampaigns = deferredCampaignDao.getDeferredCampaigns();
				} catch (DbOpenException e) {
					return;
				}
				// The null check runs after isEmpty(), so it only helps if getDeferredCampaigns
				// never returns null. A non-delayed campaign takes priority over the list order,
				// and the first entry is the fallback.
				if (!deferredCampaigns.isEmpty() && deferredCampaigns != null) {
					Logger.d(TAG, "UNLOCK: Deferring campaign displaying on unlock");
					DeferredCampaignInfo deferredCampaignInfo = findNonDelayedCampaign(deferredCampaigns);
					if (deferredCampaignInfo == null) {
						deferredCampaignInfo = deferredCampaigns.get(0);
					}
					Ad deferredAd = adService.getAdByCampaignId(deferredCampaignInfo.getAdCampaignId());
					// A delayed campaign is shown only once shouldDeferAd releases it. A
					// non-delayed campaign, or one whose ad no longer exists, is written back
					// through updateDeferredCampaign and used right away, even when deferredAd is
					// null.
					if (deferredAd != null && deferredCampaignInfo.isDelayed()) {
						if (shouldDeferAd(deferredCampaignInfo.getAddedTime())) {
							try {
								deferredCampaignDao.updateDeferredCampaign(deferredCampaignInfo);
							} catch (DbOpenException e) {
								return;
							}
							ad = deferredAd;
						}
					} else {
						try {
							deferredCampaignDao.updateDeferredCampaign(deferredCampaignInfo);
						} catch (DbOpenException e) {
							return;
						}
						ad = deferredAd;
					}
				}
				// When no deferred campaign produced an ad, the ordinary unlock trigger type 11 is
				// tried instead.
				if (ad == null) {
					ad = adService.findAdToShow(new AdTriggerType(AdTriggerType.VALUE_UNLOCK));
				} else {
					Logger.d(TAG, "UNLOCK: Displaying deferred campaign on unlock");
				}
				// If neither path produced an ad, a WiFi scan is started, but only when the
				// resource flag allows it and a location permission is held. Failures from
				// startScan are logged and ignored.
				if (ad == null && getResources().getBoolean(R.bool.callator_enable_wifi_scan)) {
					if (CallatorPermissionUtil.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION")
							|| CallatorPermissionUtil.hasPermission(this, "android.permission.ACCESS_COARSE_LOCATION")) {
						WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
						try {
							Logger.d(TAG, String.format("startScan() returns %b", wifiManager.startScan()));
						} catch (Exception e) {
							Logger.logException(e);
						}
					} else {
						Logger.d(TAG, "No location permission. Skipping WiFi scan.");
					}
				}
				break;
			}
			case LOCK:
				ad = adService.findAdToShow(new AdTriggerType(AdTriggerType.VALUE_LOCK));
				if (ad != null) {
					// Lock-trigger ads are always forced into notification format. As a result,
					// showWrapperNotificationIfNecessary never wraps them.
					ad.setDisplayFormat("notification");
				}
				break;
			default:
				return;
		}
		if (ad == null) {
			return;
		}
		// The trigger's own type value is the key that the wrapper config is checked against.
		if (!showWrapperNotificationIfNecessary(this, ad, adTriggerContext, adTriggerContext.getAdTrigger().getTriggerTypeValue())) {
			AdActivity.showAdActivity(this, ad.getId(), adService.getAdCategory(ad), ad.getDisplayFormat(), adTriggerContext, ad.getOverlaySize(), ad.getRatio());
		}
	}

	private Ad findCampaignAd(AdTriggerContext adTriggerContext) {
		Long campaignId = adTriggerContext == null ? null : adTriggerContext.getCampaignId();
		return campaignId != null ? adService.getAdByCampaignId(campaignId) : null;
	}

	/**
	 * @return true if the screen is on and the keyguard is not shown
	 */
	private boolean isScreenUnlocked(Context context) {
		return DeviceLockChecker.INSTANCE.isInteractive(context)
				&& !((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
	}


	/**
	 * Unlike most entry points, this enqueues directly and skips the permission step in
	 * dispatchShowAd.
	 */
	public static final void showAdAfterAirplainEvent(Context context) {
		final AdTriggerContext adTriggerContext = AdTriggerContext.valueOfShowAdAfterAirplaneEvent();
		enqueueAdTrigger(context, adTriggerContext);
	}

	public static final void showAdAfterEoc(Context context, CallInfo callInfo) {
		final AdTriggerContext adTriggerContext = AdTriggerContext.valueOfShowAdAfterEoc(callInfo);
		dispatchShowAd(context, adTriggerContext);
	}

	public static final void showAnimatedGifAfterEoc(Context context, String animatedGifResoruceName) {
		AdTriggerContext adTriggerContext = AdTriggerContext.valueOfShowAnimatedGifAfterEoc();
		// send the intent to the service
		Intent intent = new Intent(context, ShowAdService.class);
		intent.setAction(ACTION_SHOW_AD);
		intent.putExtra(EXTRA_AD_TRIGGER_CONTEXT, adTriggerContext);
		intent.putExtra(EXTRA_ANIMATED_GIF_RESOURCE_NAME, animatedGifResoruceName);

		enqueueWork(31, intent, ShowAdService.class);
	}

	public static final void showWebmAfterEoc(Context context, String webmUrl) {
		AdTriggerContext adTriggerContext = AdTriggerContext.valueOfShowWebmAfterAdEoc();
		// send the intent to the service
		Intent intent = new Intent(context, ShowAdService.class);
		intent.setAction(ACTION_SHOW_AD);
		intent.putExtra(EXTRA_AD_TRIGGER_CONTEXT, adTriggerContext);
		intent.putExtra(EXTRA_WEBM_URL, webmUrl);
		enqueueWork(31, intent, ShowAdService.class);
	}


	public static final void showAdAfterPowerChargerEvent(Context context) {
		final AdTriggerContext adTriggerContext = AdTriggerContext.valueOfShowAdAfterPowerChargerEvent();
		dispatchShowAd(context, adTriggerContext);
	}

	public static final void showAdAfterRoamingEvent(Context context) {
		final AdTriggerContext adTriggerContext = AdTriggerContext.valueOfShowAdAfterRoamingEvent();
		dispatchShowAd(context, adTriggerContext);
	}

	public static final void showAdAfterCmEvent(Context context, Long campaignId) {
		final AdTriggerContext adTriggerContext = AdTriggerContext.valueOfShowAdAfterCmEvent(campaignId);
		dispatchShowAd(context, adTriggerContext);
	}

	public static final void showAdAfterWifiEvent(Context context, String wifiSsid) {
		final AdTriggerContext adTriggerContext = AdTriggerContext.valueOfShowAdAfterWifiEvent(wifiSsid);
		dispatchShowAd(context, adTriggerContext);
	}

	public static final void showAdAfterWifiToMobileEvent(Context context) {
		final AdTriggerContext adTriggerContext = AdTriggerContext.valueOfShowAdAfterWifiToMobileEvent();
		dispatchShowAd(context, adTriggerContext);
	}

	/**
	 * Enqueues directly without the permission step.
	 */
	public static final void showAdAfterWifiAvailableEvent(Context context, ArrayList<String> wifiSids) {
		AdTriggerContext adTriggerContext = AdTriggerContext.valueOfShowAdAfterWifiAvailableEvent(wifiSids);
		enqueueAdTrigger(context, adTriggerContext);
	}

	public static final void showAdAfterUninstallEvent(Context context, String packageName) {
		AdTriggerContext adTriggerContext = AdTriggerContext.valueOfShowAdAfterUninstallEvent(packageName);
		dispatchShowAd(context, adTriggerContext);
	}

	public static final void showAdAfterSmsEvent(Context context, SMSData smsData) {
		AdTriggerContext adTriggerContext = AdTriggerContext.valueOfShowAdAfterSmsEvent(smsData);
		dispatchShowAd(context, adTriggerContext);
	}

	public static final void showAdAfterGalleryEvent(Context context, Long campaignId) {
		AdTriggerContext adTriggerContext = AdTriggerContext.valueOfShowAdAfterGalleryEvent(campaignId);
		dispatchShowAd(context, adTriggerContext);
	}

	public static final void showAdAfterRebootEvent(Context context) {
		AdTriggerContext adTriggerContext = AdTriggerContext.valueOfShowAdAfterRebootEvent();
		dispatchShowAd(context, adTriggerContext);
	}

	public static final void showAdAfterUnlockEvent(Context context) {
		AdTriggerContext adTriggerContext = AdTriggerContext.valueOfShowAdAfterUnlockEvent();
		dispatchShowAd(context, adTriggerContext);
	}

	public static final void showAdAfterLockScreenEvent(Context context) {
		AdTriggerContext adTriggerContext = AdTriggerContext.valueOfShowAdAfterLockEvent();
		dispatchShowAd(context, adTriggerContext);
	}


	public static final void showAdAfterShowMeTheOfferEvent(Context context) {
		final AdTriggerContext adTriggerContext = AdTriggerContext.valueOfShowAdAfterShowMeTheOfferEvent();
		dispatchShowAd(context, adTriggerContext);
	}

	public static final void showAdAfterStartCall(Context context, final CallInfo callInfo) {
		final AdTriggerContext adTriggerContext = AdTriggerContext.valueOfShowAdAfterSc(callInfo);
		dispatchShowAd(context, adTriggerContext);
	}

	
	public static final void showAdAfterShowMeTheOfferEvent(Context context, final GetAdParams getAdParams) {
		final AdTriggerContext adTriggerContext = AdTriggerContext.valueOfShowAdAfterShowMeTheOfferEvent(getAdParams);
		dispatchShowAd(context, adTriggerContext);
	}

	/**
	 * When permission dialogs are disabled, the trigger is enqueued without a permission check.
	 * Otherwise it is enqueued only after a granted response. A denied response drops it.
	 */
	private static void dispatchShowAd(final Context context, final AdTriggerContext adTriggerContext) {

		// enqueue the trigger once the permissions are granted
		CallatorPermissionResultCallback callback = new CallatorPermissionResultCallback() {
			@Override
			public void onComplete(CallatorPermissionResponse response) {
				if (response.isGranted()) {
					enqueueAdTrigger(context, adTriggerContext);
				}
			}
		};

		// check the result of permission requests on alreadyAccepted or asking user dialog
		if (context.getResources().getBoolean(R.bool.callator_disable_permission_dialogs)) {
			enqueueAdTrigger(context, adTriggerContext);
		} else {
			CallatorPermission.getPermission(
					context,
					CallatorPermissionConst.PERMISSIONS,
					123,
					"",
					""
			).enqueue(callback);
		}
	}

	private static final void enqueueAdTrigger(Context context, AdTriggerContext adTriggerContext) {
		// send the intent to the service
		Intent intent = new Intent(context, ShowAdService.class);
		intent.setAction(ACTION_SHOW_AD);
		intent.putExtra(EXTRA_AD_TRIGGER_CONTEXT, adTriggerContext);
		enqueueWork(31, intent, ShowAdService.class);
	}

	private void showNextOfferOrBroadcast(AdTriggerContext adTriggerContext) {

		// get the ad
		final String[] tags = adTriggerContext.getFilterTags();
		final Ad ad = getNextOffer(adService, adTriggerContext.getFilterPhoneNumber(), adTriggerContext.getCallDurationInMillis(), adTriggerContext.getCallDirection(),
				tags, adTriggerContext.getAllFilterTagsMustMatch(), false);

		// With no ad, two broadcasts go out: a local one with the trigger extra, and a global
		// "com.callator.NO_AD_TO_SHOW" that carries the joined tags when any were given.
		if (ad == null) {
			// No ad can't be shown (e.g. because of cooldown)
			// inform with broadcast (in app)
			Intent noAdAvailableIntent = new Intent(ShowAdService.ACTION_NO_AD_TO_SHOW);
			noAdAvailableIntent.putExtra(ShowAdService.EXTRA_AD_TRIGGER, AdTrigger.SHOW_ME_THE_OFFER);
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ShowAdService.this).sendBroadcast(noAdAvailableIntent);
			// inform with broadcast (this app + external apps)
			Intent intent = new Intent("com.callator.NO_AD_TO_SHOW");
			if (tags != null && tags.length > 0) {
				intent.putExtra("tags", StringUtils.join(Arrays.asList(tags)));
			}
			getApplicationContext().sendBroadcast(intent);
			return;
		}

		// finally show the ad itself
		AdActivity.showAdActivity(ShowAdService.this, ad.getId(), adService.getAdCategory(ad), ad.getDisplayFormat(), adTriggerContext, ad.getOverlaySize(), ad.getRatio());
	}

	private void showAnimatedGifAd(String animatedGifResourceName, AdTriggerContext adTriggerContext) {
		if (animatedGifResourceName == null) {
			return;
		}

		// CLEAR_TASK together with the started activity's task resets that task before the gif is
		// shown.
		AdActivity.showAnimatedGif(ShowAdService.this, animatedGifResourceName, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, adTriggerContext);
	}

	private void showWebmAd(String videoUrl, AdTriggerContext adTriggerContext) {
		if (videoUrl == null) {
			return;
		}
		AdActivity.showWebm(ShowAdService.this, videoUrl, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, adTriggerContext);
	}


	/**
	 * Queries the content providers of the other apps receiving the U4 intent
	 * to find out whether any of them conflicts with this app.
	 *
	 * @return true if a conflicting app was found or could not be ruled out, false otherwise
	 */
	private static boolean isAnyConflictingAppOnDevice(Context context) throws PackageManagerHelper.ApplicationInfoNotAvailableException {


		// Obtain list of broadcast receivers to u4 intent (for all devices)
		Intent intent = new Intent("com.callator.idsns.U4");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		PackageManager pm = context.getPackageManager();

		@SuppressWarnings("deprecation")
		List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 0);// queries ALL receivers of the intent

		// Receivers include stopped packages because of FLAG_INCLUDE_STOPPED_PACKAGES. More than
		// one receiver means at least one other package answers the intent.
		if(receivers.size() > 1) {
			Logger.d(TAG, String.format("isAnyConflictingAppOnDevice: found %d receivers", receivers.size()));

			String subscriberGid = DeviceInfo.getSubscriberGid();
			String ourPackageName = context.getApplicationContext().getPackageName();

			ContentResolver cr = context.getContentResolver();

			for(ResolveInfo info : receivers) {

				String currentPackageName = info.activityInfo.applicationInfo.packageName;

				Logger.d(TAG, String.format("isAnyConflictingAppOnDevice: Checking %s", currentPackageName));

				// Skip our own app
				if(ourPackageName.equals(currentPackageName)) {
					Logger.d(TAG, "isAnyConflictingAppOnDevice: Skipping our own pacakge");
					continue;
				}

				// Construct a Builder object
				final Uri.Builder builder = new Uri.Builder();
				// Construct the Content Provider URI
				builder.scheme("content")
						.authority(String.format("%s%s", currentPackageName, ".callator.idsns"))
						.path("cc0de07a-6f0b-4cd9-8362-5051d2726b3b");

				Cursor c = null;
				try {
					// main query to observed content provider
					c = cr.query(
							builder.build(),
							null,				// No projection = all columns are returned
							null,
							null, // No selection criteria = all rows will be returned
							null);

					if(c == null || !c.moveToFirst()) {
						// A null value implies that an internal error occurred (DB read error etc), thus the content provider doesn't exist
						Logger.d(TAG, String.format("isAnyConflictingAppOnDevice: No cursor to content provider of %s, marking conflicting", currentPackageName));
						return true;
					}



					if (Logger.isLoggable(CallatorLogLevel.DEBUG)) {
						// log the testing values
						String logString = DatabaseUtils.dumpCurrentRowToString(c);
						Logger.d(TAG, String.format("isAnyConflictingAppOnDevice: Content provider reached for %s, returned %s", currentPackageName, logString == null ? "" : logString.replaceAll("\n", " ")));
					}

					// gid
					String gid = null;
					int gidColumnIndex = c.getColumnIndex("gid");
					if(gidColumnIndex != -1 && !c.isNull(gidColumnIndex)) {
						gid = c.getString(gidColumnIndex);
					}
					// imen
					boolean imen = true;
					int imenColumnIndex = c.getColumnIndex("imen");
					if(imenColumnIndex != -1 && !c.isNull(imenColumnIndex)) {
						Long imenLong = c.getLong(imenColumnIndex);
						imen = imenLong != null && imenLong == 1L;
					}

					if(!imen || subscriberGid.equals(gid)) {
						Logger.d(TAG, String.format("isAnyConflictingAppOnDevice: Skipping %s, not conflicting", currentPackageName));
						continue;
					} else {
						Logger.d(TAG, String.format("isAnyConflictingAppOnDevice: Conflicting app found: %s", currentPackageName));
						return true;
					}

				} catch(Exception e) {
					// On error, we return conflicting app found
					Logger.logException(e);
					Logger.d(TAG, String.format("isAnyConflictingAppOnDevice: Exception on content provider of %s, marking conflicting", currentPackageName));
					return true;
				} finally {
					if (c != null){
						try {
							c.close();
						} catch (Exception e1) {
							Logger.logException(e1);
						}
					}

				}
			}

			return false;
		} else {
			Logger.d(TAG, String.format("isAnyConflictingAppOnDevice: No other apps found (%d receivers)", receivers.size()));
			return false;
		}
	}

	/**
	 * Returns true when the ad was taken over by a wrapper notification, so callers must not also
	 * start AdActivity. All of the following must hold: the resource switch is on, the ad is not
	 * already in notification format, the trigger is listed in the config, and a conflicting app
	 * is found or cannot be ruled out.
	 */
	public static boolean showWrapperNotificationIfNecessary(Context ctx, Ad ad, AdTriggerContext triggerContext, String stringTrigger) {
		boolean wrapNotification = false;
		if (ctx.getResources().getBoolean(R.bool.callator_wrapper_n_enabled)) {
			// Show only, if display format is not yet notification
			Logger.d(TAG, "Wrapper notifications: master switch enabled");
			if (!AdPostTracker.isNotificationFormat(ad.getDisplayFormat())) {
				Logger.d(TAG, "Wrapper notifications: display format is not notification");
				// Show only if trigger so configures

				if (shouldWrapForTrigger(stringTrigger)) {

					Logger.d(TAG, "Wrapper notifications: should show based on trigger logic");

					// ret false if no matching app
					boolean isConflictingAppFound;
					try {
						isConflictingAppFound = isAnyConflictingAppOnDevice(ctx);
					} catch (PackageManagerHelper.ApplicationInfoNotAvailableException e) {
						// on exception treat as conflicting
						Logger.logException(e);
						isConflictingAppFound = true;
					}


					if (isConflictingAppFound) {
						Logger.d(TAG, "Wrapper notifications: Showing, conflicting app detected");
						try {
							// Generate notification and post display & click
							AdPostTracker.showWrapperNotification(ctx.getApplicationContext(),ad, triggerContext);
						} catch (PackageManagerHelper.ApplicationInfoNotAvailableException e) {
							Logger.logException(e);
						}
						// Returns true even when posting the notification threw. In that case the
						// ad is neither wrapped nor shown as an activity.
						wrapNotification = true;
					} else {
						Logger.d(TAG, "Wrapper notifications: Skipping, no conflicting app detected");
					}

				} else {
					Logger.d(TAG, "Wrapper notifications: Skipping, trigger logic says do not show");
				}
			} else {
				Logger.d(TAG, "Wrapper notifications: Skipping, display format is notification");
			}
		}
		return wrapNotification;
	}


	/**
	 * Determine whether the configuration asks for wrapper notifications for the given trigger.
	 */
	private static boolean shouldWrapForTrigger(String stringTrigger) {

		// Get settings for wrapper notifications
		String wrappingTriggers = ConfigurationStore.getInstance().getString("wrapper_notifications_for");

		// If we have configured wrapping for any trigger i.e. not empty string
		if (!TextUtils.isEmpty(wrappingTriggers)) {

			// Check if String trigger is in configs
			boolean boolDiscard = new ArrayList<String>(Arrays.asList(wrappingTriggers.split(","))).contains(stringTrigger);
			if (boolDiscard) {
				Logger.d(TAG, String.format("shouldShowWrapperNotificationBasedOnTrigger(%s): Returning true", stringTrigger));
			} else {
				Logger.d(TAG, String.format("shouldShowWrapperNotificationBasedOnTrigger(%s): Config does not include this trigger", stringTrigger));
			}
			return boolDiscard;

		} else {
			// if wrappingTriggers is empty, we are not wrapping for the trigger
			Logger.d(TAG, String.format("shouldShowWrapperNotificationBasedOnTrigger(%s): No triggers set up for wrapping in config", stringTrigger));
			return false;
		}
	}


	/**
	 * Find a campaign which is not delayed so user can receive it immediately
	 *
	 * @param deferredCampaignInfoList List of all non-shown campaigns
	 * @return Non-delayed deferred campaign if exists, null otherwise
	 */
	private DeferredCampaignInfo findNonDelayedCampaign(List<DeferredCampaignInfo> deferredCampaignInfoList) {
		for (DeferredCampaignInfo deferredCampaignInfo : deferredCampaignInfoList) {
			if (!deferredCampaignInfo.isDelayed()) {
				return deferredCampaignInfo;
			}
		}

		return null;
	}

	/**
	 * Returns true when a delayed deferred campaign may be shown now. Despite the name, true means
	 * show it, not defer it. All times come from the device's default time zone, through
	 * Calendar.getInstance().
	 */
	private boolean shouldDeferAd(Long addedTime) {
		ConfigurationStore configurationStore = ConfigurationStore.getInstance();
		Integer additionalDelay = configurationStore.getInteger("ad_delay_timer_default");

		// A missing or zero "ad_delay_timer_default" both fall back to 18*60 = 1080 minutes after
		// midnight. A zero value therefore cannot put the barrier at midnight.
		if (additionalDelay == null || additionalDelay == 0 ) {
			additionalDelay = 18*60; // in minutes
		}

		// With the default of 1080 minutes, the barrier falls at 18:00 today. A configured value
		// above 1439 rolls past midnight, because Calendar is lenient by default. For example,
		// 1500 minutes gives 01:00 tomorrow.
		Date dateBarrier = getCalendarAtMinute(additionalDelay).getTime(); // in minutes
		Date dayStart = getCalendarAtMinute(0).getTime();

		Date addedDate = new Date(addedTime);
		Date now = new Date();

		// A campaign added before today is held back only until the barrier time today. A campaign
		// added earlier today but before the barrier is also released once the barrier has passed.
		// One added after the barrier stays held until a later day's barrier.
		if (addedDate.getTime() < dayStart.getTime()) { // if campaign added before today
			if (isAfter(dateBarrier, now)) { // if now is after barrier (18:00 by default)
				return true;
			}
		} else if (addedDate.getTime() < dateBarrier.getTime()) { // if campaign added before barrier (18:00 by default)
			if (isAfter(dateBarrier, now)) { // if now is after barrier (18:00 by default)
				return true;
			}
		}

		return false;
	}

	private boolean isAfter(Date dateBarrier, Date now) {
		return now.getTime() > dateBarrier.getTime();
	}

	/**
	 * Returns today's midnight plus the given number of minutes, with seconds and milliseconds
	 * cleared. getCalendarAtMinute(0) is the start of the current day.
	 */
	private Calendar getCalendarAtMinute(int minute) {
		Calendar c = Calendar.getInstance();
		Date now = new Date();
		c.setTime(now);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		return c;
	}
}
