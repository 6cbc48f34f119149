/*
 * Shows one ad full-screen over the lock screen, or an animated GIF or a WebM clip. showAdActivity
 * picks the target activity and fragment from the ad category and the overlay value, then hands a
 * bundle to the parent show(), which merges it flat into the intent extras. onCreate copies the
 * overlay and ratio extras into static fields. afterViews creates the services, requires a trigger
 * context, and then picks one display path by which extra is present: ad id first, then GIF name,
 * then WebM URL. The ad path relies on showInitFragment having set currentFragment before it casts
 * that fragment and feeds it the ad.
 */
package com.callator.mobile.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.callator.mobile.configuration.ConfigurationStore;
import com.callator.mobile.model.Ad;
import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.fragments.FullScreenFragmentListener;
import com.callator.mobile.sdk.fragments.ad.AbstractAdFragment;
import com.callator.mobile.sdk.fragments.ad.AnimatedGifFragment;
import com.callator.mobile.sdk.fragments.ad.ImageAdFragment;
import com.callator.mobile.sdk.fragments.ad.ShowAdContext;
import com.callator.mobile.sdk.fragments.ad.VideoAdFragment;
import com.callator.mobile.sdk.fragments.ad.WebViewFragment;
import com.callator.mobile.sdk.fragments.ad.WebmFragment;
import com.callator.mobile.sdk.fragments.survey.SurveyFragment;
import com.callator.mobile.sdk.service.ad.AdTriggerContext;
import com.callator.mobile.service.AdDeliveryHelper.AdCategory;
import com.callator.mobile.service.AdLogService;
import com.callator.mobile.service.AdService;
import com.callator.mobile.utils.tracking.AdPostTracker;
import com.callator.mobile.utils.log.Logger;

public class AdActivity extends AbstractFragmentActivity implements FullScreenFragmentListener {

    private static final String LOG_TAG = AdActivity.class.getCanonicalName();

    /**
     * Public keys, so other classes can build or read the same extras.
     */
    public static final String EXTRA_AD_LOCAL_ID = "extra_ad_local_id";
    public static final String EXTRA_AD_TRIGGER_CONTEXT = "extra_ad_trigger_context";
    private static final String EXTRA_ANIMATED_GIF_NAME = "extra_animated_gif_name";
    private static final String EXTRA_WEBM_URL = "extra_webm_url";
    public static final String EXTRA_AD_OVERLAY = "extra_ad_overlay";
    public static final String EXTRA_AD_RATIO = "extra_ad_ratio";

    /**
     * All three are created in afterViews before any extra is read.
     */
    protected AdService adService;
    protected AdLogService adLogService;
    protected SubscriberSettingsDao subscriberSettingsDao;


    /**
     * Typed views of currentFragment, taken right after the matching fragment is shown.
     */
    protected AbstractAdFragment adFragment = null;
    protected AnimatedGifFragment gifFragment = null;
    protected WebmFragment webmFragment = null;

    /**
     * Static, so every instance shares it; each onCreate overwrites it, defaulting to 0 when the
     * extra is absent.
     */
    private static int adOverlay;
    private static String adRatio;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * A null ad finishes the activity. Otherwise it builds the display context: the ad's own
     * timeout, clicks enabled, opt-out button and T&C link from ConfigurationStore, and the delete
     * button disabled.
     */
    private void showAdFragment(Ad ad, AdTriggerContext adTriggerContext) {

        if (ad == null) {
            finish();
            return;
        } else {
            ShowAdContext context = new ShowAdContext(ad, adTriggerContext);
            context.setTimeout(ad.getTimeout());
            context.setEnableAdClick(true);
            context.setEnableOptoutButton(ConfigurationStore.getInstance().isOptoutButtonEnabled());
            context.setShowTCs(ConfigurationStore.getInstance().isShowTCsEnabled());
            /// Showing delete button is not allowed
            context.setShowDeleteButton(false);

            // Creates the fragment named in the launching intent, such as VideoAdFragment. The
            // cast below needs that class to extend AbstractAdFragment, and the ad data reaches it
            // only through showAd.
            showInitFragment();
            /// currentFragment is set in the AbstractFragmentActivity
            adFragment = (AbstractAdFragment) currentFragment;
            adFragment.showAd(context);


        }
    }

    /**
     * Shows AnimatedGifFragment by class name, whatever fragment the intent named, and then passes
     * it the path.
     */
    private void showAnimatedGifFragment(String path) {
        showFragment(AnimatedGifFragment.class.getName());
        gifFragment = (AnimatedGifFragment) currentFragment;
        gifFragment.showAnimatedGif(path);
    }


    /**
     * Same pattern as the GIF path, with WebmFragment and the WebM URL.
     */
    private void showWebmFragment(String path) {
        showFragment(WebmFragment.class.getName());
        webmFragment = (WebmFragment) currentFragment;
        webmFragment.showWebm(path);
    }


    @Override
    protected void afterViews() {
        adService = new AdService(this);
        adLogService = new AdLogService(this);
        subscriberSettingsDao = new SubscriberSettingsDao(this);

        // Returns without showing any fragment and without calling finish.
        if (!getIntent().hasExtra(AdActivity.EXTRA_AD_TRIGGER_CONTEXT)) {
            Logger.error(LOG_TAG
                    , "EXTRA_AD_TRIGGER_CONTEXT is not present in the intent. No ad will be shown.");
            return;
        }

        AdTriggerContext adTriggerContext = getIntent().getParcelableExtra(EXTRA_AD_TRIGGER_CONTEXT);

        // showAdActivity always puts an ad id, so it takes this branch. showAnimatedGif and
        // showWebm put no ad id and fall through to their own keys.
        if (getIntent().hasExtra(EXTRA_AD_LOCAL_ID)) {
            // Returns -1 when the value is missing.
            long adLocalId = getIntent().getLongExtra(EXTRA_AD_LOCAL_ID, -1);
            if (adLocalId <= 0) {
                finish();
            }
            Ad ad = adService.getAdById(adLocalId);
            showAdFragment(ad, adTriggerContext);
        } else if (getIntent().hasExtra(EXTRA_ANIMATED_GIF_NAME)) {
            String gifName = getIntent().getStringExtra(EXTRA_ANIMATED_GIF_NAME);
            showAnimatedGifFragment(gifName);
        } else if (getIntent().hasExtra(EXTRA_WEBM_URL)) {
            String webmUrl = getIntent().getStringExtra(EXTRA_WEBM_URL);
            showWebmFragment(webmUrl);
        }

    }


    @Override
    public void onAttachedToWindow() {
        // The mask equals the value, so exactly these four bits are set: the window dismisses the
        // keyguard, turns the screen on, shows over the lock screen and runs fullscreen.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // The ratio defaults to an empty string when the extra is absent.
        adOverlay = extras.containsKey(EXTRA_AD_OVERLAY) ? extras.getInt(EXTRA_AD_OVERLAY) : 0;
        adRatio = extras.containsKey(EXTRA_AD_RATIO) ? extras.getString(EXTRA_AD_RATIO) : "";
    }

    @Override
    protected void onStart() {
        Logger.debug(LOG_TAG, "Starting AdActivity.");
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Every path puts the ad id, trigger context, overlay and ratio into one bundle. Survey ads
     * always go to SurveyActivity. Other categories use VideoAdFragment or WebViewFragment by
     * category. For any other category, adData in notification format launches nothing and hands
     * the bundle to AdPostTracker.track; anything else uses ImageAdFragment. NEW_TASK allows
     * launching from a non-activity context, CLEAR_TASK and CLEAR_TOP put the ad in a fresh task,
     * and the activity stays out of recents with no animation.
     */
    public static final void showAdActivity(Context context, long adLocalId, AdCategory adCategory
            , String adData, AdTriggerContext triggerContext, int overlay, String ratio) {

        Bundle bundle = new Bundle();
        // Stored as a boxed Long; afterViews reads it back with getLongExtra.
        bundle.putSerializable(EXTRA_AD_LOCAL_ID, adLocalId);
        bundle.putParcelable(EXTRA_AD_TRIGGER_CONTEXT, triggerContext);
        bundle.putInt(EXTRA_AD_OVERLAY,overlay);
        bundle.putString(EXTRA_AD_RATIO, ratio);


        if (adCategory == AdCategory.SURVEY) {
            show(context, SurveyActivity.class, SurveyFragment.class, bundle,
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {

            Class activityToShow;

            // The bounds are exclusive: overlay 50 opens OverlayAdActivity, while 0 or 100 opens
            // AdActivity.
            if(overlay > 0 && overlay < 100){
                activityToShow = OverlayAdActivity.class;
            }
            else {
                activityToShow = AdActivity.class;
            }


            if (adCategory == AdCategory.VIDEO) {
                AbstractFragmentActivity.show(context, activityToShow
                        , VideoAdFragment.class, bundle,
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if (adCategory == AdCategory.WEBVIEW){
                AbstractFragmentActivity.show(context
                        , activityToShow, WebViewFragment.class, bundle,
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if (AdPostTracker.isNotificationFormat(adData)) {
                AdPostTracker.track(context, bundle);
            } else {
                show(context, activityToShow, ImageAdFragment.class, bundle,
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        }
    }

    /**
     * The caller's flags are OR-ed with NEW_TASK. With no ad id in the bundle, afterViews takes
     * the GIF branch, which creates the fragment itself.
     */
    public static final void showAnimatedGif(Context context, String path, int flags, AdTriggerContext adTriggerContext) {

        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_ANIMATED_GIF_NAME, path);
        bundle.putParcelable(EXTRA_AD_TRIGGER_CONTEXT, adTriggerContext);

        show(context, AdActivity.class, AnimatedGifFragment.class, bundle,
                Intent.FLAG_ACTIVITY_NEW_TASK | flags);
    }

    /**
     * Same as showAnimatedGif, with the URL stored under the WebM key, so afterViews takes the
     * WebM branch.
     */
    public static final void showWebm(Context context, String path, int flags, AdTriggerContext adTriggerContext) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_WEBM_URL, path);
        bundle.putParcelable(EXTRA_AD_TRIGGER_CONTEXT, adTriggerContext);

        show(context, AdActivity.class, WebmFragment.class, bundle,
                Intent.FLAG_ACTIVITY_NEW_TASK | flags);
    }

}
