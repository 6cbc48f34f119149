package com.callator.mobile.sdk.fragments.ad;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.callator.mobile.exception.EncodeException;
import com.callator.mobile.model.Ad;
import com.callator.mobile.model.AdLog;
import com.callator.mobile.model.DeferredCampaignInfo;
import com.callator.mobile.sdk.HostApplication;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.activity.MyOffersHistoryActivity;
import com.callator.mobile.sdk.activity.TermsActivity;
import com.callator.mobile.sdk.dao.AdSystemSettingsDao;
import com.callator.mobile.sdk.dao.CommonSettingsDao;
import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.dialogs.YesNoDialogBuilder;
import com.callator.mobile.sdk.dialogs.YesNoDialogListener;
import com.callator.mobile.sdk.exception.DbOpenException;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.fragments.FullScreenFragment;
import com.callator.mobile.sdk.fragments.FullScreenFragmentInfo;
import com.callator.mobile.sdk.fragments.profile.OptOutFragmentListener;
import com.callator.mobile.sdk.listener.ExpandableLayoutListenerAdapter;
import com.callator.mobile.sdk.model.survey.ui.SurveyTheme;
import com.callator.mobile.sdk.service.MFAService;
import com.callator.mobile.sdk.service.ad.AdTrigger;
import com.callator.mobile.sdk.service.ad.AdTriggerContext;
import com.callator.mobile.sdk.views.ExpandableLinearLayout;
import com.callator.mobile.service.AdDisplayHelper;
import com.callator.mobile.service.AdLogService;
import com.callator.mobile.service.AdService;
import com.callator.mobile.service.DisplayMetricsHelper;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Base class for Ad fragments with all ad logic.
 */
public abstract class AbstractAdFragment extends FullScreenFragment implements View.OnClickListener, OptOutFragmentListener
 {
	 private static final String TAG = AbstractAdFragment.class.getSimpleName();
	 private static final long SECOND_IN_MILLIS = 1000;
	 private static final float RATIO_9_16 = 0.5625f; // 9/16 (width/height)
	 private static final String ALIGNED_OVERLAY_MARGIN = "5dp";
	 public static final String OPT_OUT_CAMPAIGN_ID = "opt_out_campaign_id";
	 public static final String OPT_OUT_HIDE_CHECKBOX = "opt_out_hide_checkbox";
	 public static final String OPT_OUT_SHOW_TANDC = "opt_out_show_tandc";

	 private enum Alignment {
		 START, MIDDLE, END
	 }
	 private int overlayPercent;
	 private String ratio;

	 // adLog that keeps track of ad interaction and where we log the amount of time the ad was viewed
	 protected AdLog adLog;
	 protected Ad mAd;
	 protected AdTriggerContext mAdTriggerContext;

	 protected AdService adService;
	 protected AdLogService adLogService;
	 protected AdSystemSettingsDao adSystemSettingsDao;
	 protected SubscriberSettingsDao subscriberSettingsDao;
	 private Ad ad;
	 private long viewDuration;
	 private long allViewDuration;
	 protected Bundle eventProperties;
	 protected CommonSettingsDao settingsDao;
	 protected AppCompatImageButton termsButton;
	 protected AppCompatImageButton cancelAdButton;
	 protected AppCompatImageButton postponeAdButton;
     protected Button deleteButton;
	 protected volatile ShowAdContext adToShowContext;
	 protected Handler adTimeoutHandler;
	 private volatile boolean initFinished = false;
	 protected boolean adClickedDoNotUseReminder = false;
	 private OptOutOnAdFragment optOutFragment;

	 private String applyTrackingReplacements(String urlTemplate, String correlationId, long timestampMillis, String subscriberUuid, String appUuid) throws UnsupportedEncodingException {
	 	String tstampEnc = urlEncode(String.valueOf(timestampMillis));
	 	String subscriberUuidEnc = urlEncode(subscriberUuid);
	 	String appUuidEnc = urlEncode(appUuid);
	 	String correlationIdEnc = urlEncode(correlationId);

	 	// replaceAll treats the replacement as a pattern replacement string, but the values are
	 	// URL-encoded first, so they carry no '$' or '\' characters that would be read as group
	 	// references.
	 	String url = urlTemplate.replaceAll("\\[TIMESTAMP\\]", tstampEnc)
				.replaceAll("\\[SUBSCRIBER_UID\\]", subscriberUuidEnc)
				.replaceAll("\\[APP_UID\\]", appUuidEnc)
				.replaceAll("\\[CORRELATION_ID\\]", correlationIdEnc);

	 	Logger.d(TAG, String.format("applyTrackingReplacements: %s => %s", urlTemplate, url));
		return url;
	 }

	 private String urlEncode(String s) throws UnsupportedEncodingException {
	 	// A null value is substituted as an empty string instead of failing the whole URL.
	 	if (s == null) {
	 		return "";
		}
		return URLEncoder.encode(s, "UTF-8");
	 }

	 private Long mLastCampaignTrackedByWebView = null;

	 public void showAd(ShowAdContext contex) {
		 this.adToShowContext =  contex;
		 // Before onViewCreated the context is only stored; onViewCreated calls showAd again once
		 // the services exist and no display error is set.
		 if (!initFinished) {
			 return;
		 }

		 // reset state just in case
		 endShowing();

		 // keep adTrigge in field
		 mAdTriggerContext = contex.getAdTriggerContext();

		 // show actual content from the ad
		 this.ad = adToShowContext.getAd();
		 this.adLog = AdLog.createAdLog(contex.getAd());

		 // build up custom event properties
		 eventProperties = new Bundle();

		 String presentationId = adToShowContext.getAdTriggerContext().getPresentationId();
		 if (!TextUtils.isEmpty(presentationId)) {
			 eventProperties.putString("presentationId", presentationId);
		 }

		 // whether we are dealing with gallery/history ads or not
		 AdTrigger adTrigger = getAdTrigger();
		 boolean isHistoryGalleryAd = adTrigger != null && AdTrigger.GALLERY.getTriggerTypeValue().equalsIgnoreCase(adTrigger.getTriggerTypeValue());
		 this.adLog.setAdSaved(adToShowContext.isShownFromCallatorGalleryActivity() || isHistoryGalleryAd);

		 // if the ad should be saved and we have saved it -> ad it to gallery service
		 if (shouldSaveToGallery()) {
			 // set the saved date if we haven't already
			 if (!ad.getSaved()) {
				 // The save date is set only on the first save, taken from the view date of this
				 // showing.
				 adLog.setDateOfSave(adLog.getDateOfView());
			 }
			 adService.addToGallery(ad);
		 }

		 try {
			 // set the date when we first view an ad for this brand if we haven't already
			 AdUiHelper.setLastEventDateForGroupIfNeeded(CallatorService.getApplicationContext(), ad, adLog.getDateOfView());
		 } catch (SettingsException e) {
			 // eat it
		 }


		 this.mAd = adToShowContext.getAd();
		 showAdContent();


		 // if showing ad controls -> add listeners and stuff for ads
		 if (hasAdControls()) {
		 	// check if we should display the footer or not
			boolean showFooter = getResources().getBoolean(R.bool.callator_ad_footer_enable);

			// add dismiss ad button and terms
			initCancelAdButton();
			initTermsButton(adToShowContext.getAd());
			// add simple toast for how to engage
			initHelpToast(adToShowContext.getAd());


			// Without the footer the opt-out is never set up here; it is set up further below
			// instead.
			if (showFooter) {
				// initialize opt out OR hide it with everything if not visibile
				initOptOutButtonIfNeeded(adToShowContext);
			} else {
				// completely hide the footer
				getActivity().findViewById(R.id.callator_ad_view_footer).setVisibility(View.GONE);
			}

			// isAdDelayTimerEnabled returns a Boolean that may be null; null counts as disabled.
			if(ad.isAdDelayTimerEnabled() != null && ad.isAdDelayTimerEnabled()) {
				initPostponeAdButton();
			}

		 }

		 startTimeoutOnShowAd();

		 // Set up here only when the footer is disabled, since it was not set up above.
		 if (hasAdControls() && !getResources().getBoolean(R.bool.callator_ad_footer_enable)) {
		 	// initialize opt out OR hide it
			initOptOutButtonIfNeeded(adToShowContext);
		 }
		 
		 // A failure in tracking setup is logged and never stops the ad from showing.
		 try {
		 	initTrackingWebViewIfNecessary();
		 } catch (Exception e) {
		 	Logger.logException(e);
		 }

		 afterShowAd();
	 }

     protected void startTimeout() {
		// Any previous handler reference is dropped without removing its callbacks, so callers
		// should call removeAdTimeoutHandler first if a timeout may be pending.
		adTimeoutHandler = null;
		boolean enableAdTimeout = adToShowContext.isEnableAdTimeout();
		Logger.d(TAG, String.format("startTimeout: enabled=%b", enableAdTimeout));

		if (enableAdTimeout) {
			int timeout = adToShowContext.getTimeout();
			Logger.d(TAG, String.format("startTimeout: timeout=%d secs", timeout));

			adTimeoutHandler = new Handler();
			// Timeout is in seconds; e.g. 30 becomes a 30000 ms delay before the close request.
			adTimeoutHandler.postDelayed(closeAd(), timeout * SECOND_IN_MILLIS);
		}
    }

	 protected void afterShowAd() {
		 // hide logo if flag in config file is set and logo exists
		 Activity activity = getActivity();
		 if (activity != null) {
			 View logo = activity.findViewById(R.id.callator_ad_icon);
			 boolean showLogo = activity.getResources().getBoolean(R.bool.callator_display_ad_header_logo);
			 if (logo != null && !showLogo) {
				 logo.setVisibility(View.GONE);
			 }
		 }
	 }

	/**
	 * Extend to show actual ad content when ad is ready.
	 */
	protected abstract void showAdContent();

	 /**
	  * Starts timeout on ad show. Can be extended to adjust timeout if necessary.
	  */
	 protected void startTimeoutOnShowAd() {
		 startTimeout();
	 }

	private AdTrigger getAdTrigger() {
		return adToShowContext == null || adToShowContext.getAdTriggerContext() == null ? null : adToShowContext.getAdTriggerContext().getAdTrigger();
	}

	public Runnable closeAd() {
		return new Runnable() {
			@Override
			public void run() {
				Logger.log(TAG,"Ad timeout - closing.");
				notifyCloseMeRequest();
			}
		};
	}

	protected boolean shouldSaveToGallery() {
		return true;
	}

	private void initTermsButton(Ad ad) {
		Activity activity = getActivity();
		final ImageButton button = (AppCompatImageButton) activity.findViewById(R.id.callator_terms_button);
		// The terms path is resolved against the app's private files directory; the button is
		// shown only when that file exists.
		final File termsFile = new File(activity.getFilesDir(), ad.getTermsPath());

		// check whether TC's exists, if not hide the button completely
		boolean termsFileExists = termsFile.exists();
		button.setVisibility(termsFileExists ? View.VISIBLE : View.GONE);

		if (termsFileExists) {
			button.setClickable(true);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// opening terms: remove timeout
					removeAdTimeoutHandler();
					// start activity
					Activity activity = getActivity();
					Intent termsIntent = new Intent(activity, TermsActivity.class);
					termsIntent.putExtra("extra_url_to_load", "file://"+ termsFile.getAbsolutePath());
					activity.startActivity(termsIntent);
				}
			});
		}
	}

	/**
	 * Shows a Toast message with helper information.
	 *
	 * @param ad the ad being shown
	 */
	private void initHelpToast(Ad ad) {
		boolean forceShowToast = getResources().getBoolean(R.bool.callator_ad_image_tap_to_engage_toast);

		try {
			// The tap hint applies only to ads that engage via a hot key and have no button text.
			if (TextUtils.isEmpty(ad.getButtonText()) // no button text on the ad
					&& ad.getHotKey() != null && ad.getHotKey().length() > 0) { // scenario when we have hotkey
				int tapCount = settingsDao.incrementAndGetTapToEngage();
				// The counter is persisted across ads, so the hint is shown on the first four
				// qualifying ads only.
				if (tapCount < 5) { // show until 5-th clicks
					showToastMessage(getResources().getString(R.string.callator_tap_to_engage), forceShowToast);
				}
			}
			// detect and persist info about first ad on device
			adSystemSettingsDao.incremenetAndGetAdDisplayCount();
		} catch (SettingsException e) {
			//eat it
		}
	}

	/**
	 * Initializes the opt-out footer or hides it.
	 */
	 private void initOptOutButtonIfNeeded(ShowAdContext showAdContext) {
		final View optOutContainer = getActivity().findViewById(R.id.callator_opt_out_fragment_container);
		final ExpandableLinearLayout expandableLayout = (ExpandableLinearLayout) getActivity().findViewById(R.id.callator_expandableLayout);
		final View titleView = getActivity().findViewById(R.id.callator_unsubscribe_holder);
		final View clickableTitle = getActivity().findViewById(R.id.callator_unsubscribe_holder);
		final ImageView expandIcon = (ImageView)clickableTitle.findViewById(R.id.callator_expand_more);

		// do we have to hide checkbox or not
		boolean hideOptOutForInappAds = getResources().getBoolean(R.bool.callator_hide_opt_out_for_in_app_interstitial_ads);
		boolean hideOptOut = getResources().getBoolean(R.bool.callator_hide_opt_out_for_ads);
		// hack for tandc
		boolean hideTandc = getResources().getBoolean(R.bool.callator_hide_tandc_for_ads_permanently);

        // Opt-out is hidden either globally or, when only the in-app setting is on, for ads with
        // an in-app trigger.
        if (!hideOptOut) {
			hideOptOut = showAdContext.getAd().containInAppTrigger() && hideOptOutForInappAds;
		}

		if (showAdContext.isEnableOptoutButton()) {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			optOutFragment = new OptOutOnAdFragment();
			Bundle args = new Bundle();
			args.putLong(OPT_OUT_CAMPAIGN_ID, this.ad.getCampaignId());
			args.putBoolean(OPT_OUT_HIDE_CHECKBOX, hideOptOut);

			// The permanent setting overrides whatever the show context asks for.
			if (hideTandc) {
				args.putBoolean(OPT_OUT_SHOW_TANDC, false);
			} else {
				args.putBoolean(OPT_OUT_SHOW_TANDC, showAdContext.isShowTCs());
			}

			optOutFragment.setArguments(args);
			optOutFragment.setOptOutFragmentListener(this);
			ft.add(R.id.callator_opt_out_fragment_container, optOutFragment);
			ft.commit();
			optOutContainer.setVisibility(View.VISIBLE);
			expandableLayout.initLayout(true);

			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					expandableLayout.toggle();
				}
			});

			expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
				@Override
				public void onPreOpen() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						createRotateAnimator(expandIcon, 0f, 180f).start();
					}else{
						expandIcon.setImageResource(R.drawable.callator_ic_expand_more_white);
					}
				}

				@Override
				public void onPreClose() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						createRotateAnimator(expandIcon, 180f, 0f).start();
					}else{
						expandIcon.setImageResource(R.drawable.callator_ic_expand_less_white);
					}
				}

			});

		} else {
			//only hide opt-out button when needed
			optOutContainer.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
		}
	}

	/**
	 * Closes the ad when the cancel button is clicked.
	 */
	protected void initCancelAdButton() {
		cancelAdButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks after endShowing has cleared the ad or the event properties are ignored.
				if (ad != null && eventProperties != null) {
					eventProperties.putBoolean("dismissWithX", true);

					if (adToShowContext.isShownFromCallatorGalleryActivity()) {
						// nothing to update just finish activity
						Activity activity = getActivity();
						activity.finish();
					} else {
						// if we display a Floating notification and the user closes the ad
						// we will show him only the Floating notification
						if (ad.isShowFloatingNotification()) {
							// From API 23 the floating notification needs the draw-over-other-apps
							// permission; without it the ad just closes.
							if (Build.VERSION.SDK_INT >= 23) {
								if (Settings.canDrawOverlays(getContext())) {
									// Only one floating notification service instance is started.
									if(!isFloatingNotificationServiceRunning(getContext())) {
										showFloatingNotification(ad);
									}
								}
							} else {
								if(!isFloatingNotificationServiceRunning(getContext())) {
									showFloatingNotification(ad);
								}
							}

						}
						// fire event
						notifyCloseMeRequest();
					}
				}
			}
		});
	}

	private void initPostponeAdButton() {
		postponeAdButton.setVisibility(View.VISIBLE);
		postponeAdButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ad != null && eventProperties != null) {
					// Marks the ad as acted upon so onDestroy does not schedule a reminder.
					adClickedDoNotUseReminder = true;
					eventProperties.putBoolean("dismissWithDelay", true);

					showCustomToast(getResources().getString(R.string.callator_ad_delay_confirmation), Toast.LENGTH_LONG);

					DeferredCampaignInfo campaign = new DeferredCampaignInfo(ad.getCampaignId(), new Date().getTime(), true);
					adService.saveDeferredCampaignInfo(campaign);

					// fire event
					notifyCloseMeRequest();
				}
			}
		});
	}

	public boolean isFloatingNotificationServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans every running service for MFAService by class name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (MFAService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Loads the tracking impression URL of the ad in a hidden web view.
	 */
	private void initTrackingWebViewIfNecessary() throws SettingsException {
		Ad ad = mAd;
		AdLog adLog = this.adLog;

		if (ad != null) {
			// the same campaign is tracked only once in a row
			if (ad.getCampaignId() == mLastCampaignTrackedByWebView) {
				return;
			}

			// Recorded before the required values are checked, so a campaign skipped for missing
			// data is also not retried on the next consecutive showing.
			mLastCampaignTrackedByWebView = ad.getCampaignId();

			String urlTemplate = ad.getTrackingImpressionUrlTemplate();
			String correlationId = ad.getCorrelationId();
			Date dateOfView = adLog == null ? null : adLog.getDateOfView();
			String subscriberUuid = subscriberSettingsDao == null ? null : subscriberSettingsDao.getSubscriberUuid();
			String appUuid = subscriberSettingsDao == null ? null : subscriberSettingsDao.getAppUuid();

			// Tracking needs every placeholder value; if any is missing no request is made.
			if (TextUtils.isEmpty(urlTemplate) || TextUtils.isEmpty(correlationId) || dateOfView == null || subscriberUuid == null || appUuid == null) {
				return;
			}

			try {
				String fullUrl = applyTrackingReplacements(urlTemplate, correlationId, dateOfView.getTime(), subscriberUuid, appUuid);

				Activity activity = getActivity();
				if (activity == null) {
					return;
				}

				View wvStub = activity.findViewById(R.id.callator_tr_wv_stub);
				// The stub exists only until its first inflate, after which findViewById returns
				// null and no second tracking WebView is created in this activity.
				if (wvStub != null) {
					ViewStub stub = (ViewStub) wvStub;
					WebView wvContainer = (WebView) stub.inflate();
					if (wvContainer != null) {
						wvContainer.getSettings().setJavaScriptEnabled(true);
						wvContainer.setWebViewClient(new WebViewClient() {
							@Override
							public void onPageFinished(WebView view, String url) {
								super.onPageFinished(view, url);
								Logger.d(TAG, String.format("onPageFinished: %s", url));
							}

							@Override
							public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
								Logger.d(TAG, String.format("shouldInterceptRequest: %s", url));
								// return null leave the normal handling and as standard
								return null;
							}
						});

						// The tracking WebView is made invisible, unfocusable, swallows all
						// touches and is moved two screen widths off the left edge, so it loads
						// the URL without being seen or interacted with.
						wvContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
						wvContainer.setBackgroundColor(Color.TRANSPARENT);
						wvContainer.setAlpha(0f);
						wvContainer.setFocusable(false);
						wvContainer.setFocusableInTouchMode(false);
						wvContainer.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								return true;
							}
						});
						wvContainer.setTranslationX(-(DisplayMetricsHelper.get(activity, false).getWidth() * 2));

						wvContainer.setWebChromeClient(new WebChromeClient() {
							@Override
							public void onProgressChanged(WebView view, int newProgress) {
								super.onProgressChanged(view, newProgress);
								Logger.d(TAG, String.format("onProgressChanged: %d", newProgress));
							}
						});

						wvContainer.loadUrl(fullUrl);
					}
				}

			} catch (EncodeException e) {
				Logger.logException(e);
			} catch (UnsupportedEncodingException e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * Disables the ad timeout.
	 */
	protected void removeAdTimeoutHandler() {
		if (adTimeoutHandler != null) {
			Logger.d(TAG,"Removing ad timeout.");
			adTimeoutHandler.removeCallbacksAndMessages(null);
			adTimeoutHandler = null;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.callator_fragment_ad;
	}

	@Override
	public FullScreenFragmentInfo getFragmentInfo(Context context) {
		FullScreenFragmentInfo fragmentInfo = new FullScreenFragmentInfo();
		fragmentInfo.setActionBarVisible(false);
		return fragmentInfo;
	}

	/**
	 * @return true if ad controls (close ad, etc.) should be shown.
 	 */
	protected boolean hasAdControls() {
		return true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// support for overlays
		if (isOverlaySupported()) {
			Bundle extras = activity.getIntent().getExtras();
			// Both extras are optional; without them the overlay stays disabled and the ratio
			// defaults later. getExtras returns null if the intent has no extras at all.
			overlayPercent = extras != null && extras.containsKey("extra_ad_overlay") ? extras.getInt("extra_ad_overlay") : 0;
			ratio = extras != null && extras.containsKey("extra_ad_ratio") ? extras.getString("extra_ad_ratio") : null;
		}
	}

	protected abstract boolean isOverlaySupported();

	@Override
	public void onClick(View view) {
		final FragmentActivity activity = getActivity();
		// perform click only in case we have all  valuable information
		if (ad != null && activity != null && eventProperties != null) {
			// Any click stops the timeout and suppresses the reminder, even if the view is then
			// rejected as a click target.
			removeAdTimeoutHandler();
			adClickedDoNotUseReminder = true;

			if (isValidViewToClickOn(view)) {
				AdTrigger adTrigger = getAdTrigger();
				// Ads from the gallery are always reported with the GALLERY trigger type
				// regardless of their original trigger.
				boolean isHistoryGalleryAd = adToShowContext == null ? false : adToShowContext.isShownFromCallatorGalleryActivity();
				String triggerType = (isHistoryGalleryAd ? AdTrigger.GALLERY.getTriggerTypeValue() : adTrigger.getTriggerTypeValue());
                Bundle goalBundle = new Bundle();
				Bundle trackingBundle = adLogService.buildTrackingBundle(null, ad, triggerType, goalBundle, false);
				try {
					AdUiHelper.handleClick(activity, false, true, ad, adService, adSystemSettingsDao, subscriberSettingsDao, adLog, eventProperties, trackingBundle);
				} catch (SettingsException e) {
					// eat it
				}
			}
		}
	}

	protected boolean isValidViewToClickOn(View view) {
		return true;
	}

	/**
	 * Schedules a reminder for the ad if reminders are enabled and the ad was not clicked.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		// A reminder is scheduled only for ads not clicked or postponed, and only once per
		// configured interval.
		if (!adClickedDoNotUseReminder && mAd != null) {
			Boolean isReminder = mAd.getReminderNotificationEnabled();
			if(isReminder != null && isReminder && isTimeToSheduleReminder(mAd.getLastTimeReminderSet())){
				try {
					/// update last displaiyng time of this reminder
					mAd.setLastTimeReminderSet(System.currentTimeMillis());
					adService.saveAd(mAd);
					// schedule aleram for this campaign
					AdDisplayHelper.scheduleReminder(mAd, mAdTriggerContext);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	public void onFavoriteButtonChanged(boolean checked) {
		onFavouriteButtonCheckedChanged(checked);
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.log(TAG, "Ad Paused");
	}

	@Override
	public void onResume() {
		Logger.log(TAG,"Ad Resume");
		super.onResume();

		// Marks the start of a visible period; onStop adds the elapsed uptime to the total view
		// duration.
		viewDuration = SystemClock.uptimeMillis();

		// nothing to show, just quit
		if (ad == null) {
			notifyCloseMeRequest();
		}
	}

	/**
	 * Sets ad overlay meaning that ad has defined width/height by user.
	 *
	 * @param layout the ad container
	 * @param overlayPercent the overlay in percent
	 * @param ratio the target ratio (width/height)
	 * @param horizontalAlignment can be START, MIDDLE or END
	 * @param verticalAlignment can be START, MIDDLE or END
	 */
	private void setOverlay(FrameLayout layout, int overlayPercent, String ratio, Alignment horizontalAlignment, Alignment verticalAlignment) {
		// A null ratio falls back to 9:16; a non-numeric ratio string throws NumberFormatException
		// here.
		float aspectRatio = (ratio == null) ? RATIO_9_16 : Float.parseFloat(ratio);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width;
		int height;
		int fullWidth;
		int fullHeight;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 /* 13*/) {
			Point point = new Point();
			display.getSize(point);
			width = point.x;
			height = point.y;
			fullWidth = point.x;
			fullHeight = point.y;
		} else {
			width = display.getWidth();
			height = display.getHeight();
			fullWidth = display.getWidth();
			fullHeight = display.getHeight();
		}

		int realHeight;
		int realWidth;

		// keep the ratio in mind when computing things: height must be width / ratio
		realWidth = Math.round((float)width * ((float)overlayPercent / 100f));
		realHeight = Math.round((float)realWidth / aspectRatio); // ratio is width/height, so dividing
		// fix for cases when the height is greater than what we can currently support
		if (realHeight > (fullHeight - getStatusBarHeight()) ) {
			// go precisely for 95% height
			realHeight = Math.round((float) fullHeight * 0.95f);
			// set real complementary width
			realWidth = Math.round((float) realHeight * aspectRatio);
		}
		if (horizontalAlignment == Alignment.MIDDLE && verticalAlignment == Alignment.MIDDLE) {
			// we set layout params to allow scrolling if such is needed
			layout.setLayoutParams(new FrameLayout.LayoutParams(realWidth, realHeight));
		} else {
			// we set padding based on alignment
			int padding = SurveyTheme.getPixelDimension(ALIGNED_OVERLAY_MARGIN, getResources().getDisplayMetrics());
			// Free space left around the ad; the status bar height is taken out of the vertical
			// space only.
			int horizontalPadding = fullWidth - realWidth;
			int verticalPadding = fullHeight - getStatusBarHeight() - realHeight;
			int paddingLeft;
			int paddingRight;
			switch (horizontalAlignment) {
				case START:
					paddingLeft = padding;
					// START and END keep a fixed 5dp margin on the aligned side and give the rest
					// of the free space to the opposite side; MIDDLE splits it evenly.
					paddingRight = horizontalPadding - padding;
					break;
				case END:
					paddingLeft = horizontalPadding - padding;
					paddingRight = padding;
					break;
				default:
					paddingLeft = paddingRight = horizontalPadding /2;
			}
			int paddingTop;
			int paddingBottom;
			switch (verticalAlignment) {
				case START:
					paddingTop = padding;
					paddingBottom = verticalPadding - padding;
					break;
				case END:
					paddingTop = verticalPadding - padding;
					paddingBottom = padding;
					break;
				default:
					paddingTop = paddingBottom = verticalPadding /2;
			}
			layout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

		}
		// hide header and footer if very small ads or high ratio
		Activity activity = getActivity();
		if (activity != null) {
			Resources resources = getResources();
			int hideControlsForRatio = resources.getInteger(R.integer.callator_remove_ad_controls_above_aspect_ratio_percent);
			int hideControlsForSize = resources.getInteger(R.integer.callator_remove_ad_controls_below_size_percent);

			// Header and footer are dropped when the ratio is wider than the configured percentage
			// (e.g. 150 means ratio above 1.5) or when the overlay is smaller than the configured
			// size percentage.
			boolean hideControls = aspectRatio > (((float) hideControlsForRatio) / 100f)
					|| ((float) overlayPercent) / 100f < ((float) hideControlsForSize) / 100f;

			if (hideControls) {
				View adHeader = activity.findViewById(R.id.callator_ad_view_header);
				adHeader.setVisibility(View.GONE);

				View adFooter = activity.findViewById(R.id.callator_ad_view_footer);
				adFooter.setVisibility(View.GONE);
			}
		}

		// hack click handling on parent to be dismissed
		((View) layout.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adToShowContext.isShownFromCallatorGalleryActivity()) {
					// nothing to update just finish activity
					Activity activity = getActivity();
					activity.finish();
				} else {
					// dismiss ad: directly
					if (mAd.isShowFloatingNotification()) {

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (Settings.canDrawOverlays(getContext())) {
								// If permission is granted, do display floating notification
								if (!isFloatingNotificationServiceRunning(getContext())) {
									showFloatingNotification(ad);
								}
							}
						} else {
							if (!isFloatingNotificationServiceRunning(getContext())) {
								showFloatingNotification(ad);
							}
						}
					}

					notifyCloseMeRequest();
				}
			}
		});
	}

	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	private void onFavouriteButtonCheckedChanged(boolean checked) {
		// increment the number of clicks on the favourite button
		try {
			int numFavouriteTaps = settingsDao.incrementAndGetFavouriteButtonTaps();
			// Like the tap hint, this toast appears only for the first four favourite taps
			// overall.
			if (numFavouriteTaps < 5) {
				Activity activity = getActivity();
				Context context = activity;
				// Set Toast
				Toast.makeText(context,
						R.string.callator_favourite_button_tap,
						Toast.LENGTH_LONG).show();
			}
		} catch (SettingsException e) {
			// Eat the exception -- we just won't show a toast
		}

		adService.setFavourite(ad, checked);
		// remove timeout
		removeAdTimeoutHandler();
	}

	protected void onSetRating(float rating) {
			String str;
			Activity activity = getActivity();
			if (activity != null) {
				try {
					str = AdUiHelper.handleRating(ad , adLog, (int) rating, adService, adSystemSettingsDao);
					// show the rating message
					Toast.makeText(activity, getResources().getString(R.string.callator_your_rating_is) + str, Toast.LENGTH_SHORT).show();
				} catch (SettingsException e) {
					//eat the exception we just won't show the toast.
				}
				// finish current activity
				activity.finish();
			}
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.log(TAG, "Ad Stopped");
		// Only an active showing adds view time; the close request is sent in every case.
		if (ad != null) {
			allViewDuration += SystemClock.uptimeMillis() - viewDuration;
			endShowing();
		}
		notifyCloseMeRequest();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// find Views
		cancelAdButton = (AppCompatImageButton) view.findViewById(R.id.callator_cancel_ad);
		termsButton = (AppCompatImageButton) view.findViewById(R.id.callator_terms_button);
        postponeAdButton = (AppCompatImageButton) view.findViewById(R.id.callator_postpone_ad);

		// create service objects
		Logger.log(TAG, "Creating " + this.getClass().getName());
		adService = new AdService(getActivity());
		adLogService = new AdLogService(getActivity());
		settingsDao = new CommonSettingsDao(getActivity());
		adSystemSettingsDao = new AdSystemSettingsDao(getActivity());
		subscriberSettingsDao = new SubscriberSettingsDao(getActivity());
		// A display error blocks showAd from ever running for this fragment.
		initFinished = !mDisplayError;

		if (adToShowContext != null) {
			showAd(adToShowContext);
		}
	}

	/**
	 * Ends showing of current ad (if any), saves the correct number of views etc. and logs the
	 * ad display.
	 */
	private void endShowing() {
		// do nothing if we have show nothing at all
		if (ad == null) {
			return;
		}

		// if there was no view error
		if (!mDisplayError) {
			Logger.log(TAG,"Saving ad and adlog");
			ad.incrementView();
			adLog.setAdViewDuration(allViewDuration);
			try {
				adService.saveAd(ad);
				// Rating ads with no rating given are logged with rating "0".
				if (ad.getHotKey() != null && "R".equals(ad.getHotKey())) {
					// the rating is set to 0 by default
					if (adLog.getHotKeyData() == null) {
						adLog.setHotKeyData("0");
					}
				}

				AdTrigger adTrigger = getAdTrigger();
				boolean isHistoryGalleryAd = adToShowContext == null ? false : adToShowContext.isShownFromCallatorGalleryActivity();
				String triggerType = (isHistoryGalleryAd ? AdTrigger.GALLERY.getTriggerTypeValue() : adTrigger.getTriggerTypeValue());
				// log everything
				adLogService.logAdDisplay(adLog, ad, triggerType, eventProperties);

				HostApplication hostApplication = CallatorService.getHostApplication();
				if (hostApplication != null) {
					hostApplication.onRefreshInbox();
				}
			} catch (DbOpenException dbEx) {
				mDisplayError = true;
			}
		}

		// cleanup the state used for showing
		ad = null;
		adLog = null;
		eventProperties = null;
		removeAdTimeoutHandler();
	}

	@Override
	public void optOutCheckedChanged(boolean checked) {
		// remove timeout
		removeAdTimeoutHandler();
	}

	 private boolean isTimeToSheduleReminder(long lastTime){
		 // Zero means no reminder was ever set, so one is always due.
		 if(lastTime == 0){// never was displayed
			 return  true;
		 }

		 // check if there where > interval seconds passed since last display of ar reminder
		 long now = System.currentTimeMillis();
		 long delta = now - lastTime;
		 long sec = TimeUnit.MILLISECONDS.toSeconds(delta);
		 // The elapsed time must strictly exceed the configured delay in seconds.
		 return  sec > getContext().getResources().getInteger(R.integer.callator_delay_since_last_reminder);
	 }
	 private void showFloatingNotification(Ad ad) {
		 Intent intent = new Intent(getActivity(), MFAService.class);
		 intent.putExtra("ad_id", ad.getCampaignId());
		 intent.putExtra("tctx", mAdTriggerContext);
		 getActivity().startService(intent);
	 }
	 private void showDeleteConfirmDialog() {
		final int TITLE = R.string.callator_dialog_confirm_delete_title;
		final int MESSAGE = R.string.callator_dialog_confirm_delete_message;

		YesNoDialogBuilder builder = new YesNoDialogBuilder(getActivity(), TITLE, MESSAGE);
		showYesNoDialog(new YesNoDialogListener() {
			@Override
			public void onNoClicked() {
				//nothing to do here
			}

			@Override
			public void onYesClicked() {
				// Removing from favourites and saved takes the ad out of the gallery; on a
				// database error nothing else happens.
				ad.setFavourite(false);
				ad.setSaved(false);

				try {
					adService.saveAd(ad);
				} catch (DbOpenException e) {
					// ignore
					return;
				}

				// go to history
				Intent historyIntent = new Intent(getActivity(), MyOffersHistoryActivity.class);
				// CLEAR_TOP reuses an existing history activity and finishes those above it.
				historyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(historyIntent);
				notifyCloseMeRequest();
			}
		}, builder);
	}

	// setup ad overlays
	protected void setupOverlayIfNeeded() {
		// Overlay applies only for 1..99 percent; 0 (no "extra_ad_overlay" extra) and 100 or more
		// leave the ad at full size.
		if (overlayPercent > 0 && overlayPercent < 100) {
			Activity activity = getActivity();
			if (activity == null) {
				return;
			}

                FrameLayout layout = (FrameLayout) activity.findViewById(R.id.callator_ad_root);
                Alignment horizontalAlignment = Alignment.MIDDLE;
                Alignment verticalAlignment = Alignment.MIDDLE;

                // Alignment code 1 means START and 2 means END; any other value centres the ad.
                if (mAd.getAlignmentX() == 1) {
                    horizontalAlignment = Alignment.START;
		} else if (mAd.getAlignmentX() == 2) {
                    horizontalAlignment = Alignment.END;
		}

                if (mAd.getAlignmentY() == 1) {
		    verticalAlignment = Alignment.START;
		} else if (mAd.getAlignmentY() == 2) {
                    verticalAlignment = Alignment.END;
                }

                setOverlay(layout, overlayPercent, ratio, horizontalAlignment, verticalAlignment);
            }
	}
}
