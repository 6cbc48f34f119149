/*
 * Displays a survey ad inside the host activity. Most of the work happens in showAdContent. It
 * shows either the campaign's downloaded background or a static one, loads an optional theme and
 * sets up the action bar. It then opens the survey definition JSON, trying the campaign resource
 * file first and the legacy content-path file second, and hands it with the layout views to
 * SurveyUiHelper. Afterwards the fragment serves as that helper's SurveyUiListener for title,
 * navigation, interaction and submit events. On submit it records a click, may start a thank-you
 * screen and finishes the activity. If the user interacted without submitting, onPause sends a
 * partial response instead.
 */
package com.callator.mobile.sdk.fragments.survey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.callator.mobile.model.Ad;
import com.callator.mobile.sdk.HostApplication;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.activity.ThankYouActivity;
import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.fragments.FullScreenFragmentInfo;
import com.callator.mobile.sdk.fragments.ad.AbstractImageAdFragment;
import com.callator.mobile.sdk.model.survey.ui.SurveyTheme;
import com.callator.mobile.sdk.model.survey.ui.SurveyThemeParent;
import com.callator.mobile.sdk.service.ad.AdTriggerContext;
import com.callator.mobile.service.AdDeliveryHelper;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * Fragment used to display survey ad
 *
 */
public class SurveyFragment extends AbstractImageAdFragment implements SurveyUiListener {

    /**
     * Keys passed with the campaign id to AdDeliveryHelper.getResourceFileForKey to locate each
     * per-campaign file.
     */
    public static final String SURVEY_DEFINITION_KEY = "configs_surveyDefinition";

    public static final String SURVEY_THEME_DEFINITION_KEY = "configs_surveyThemeDefinition";

    public static final String BCK_IMAGE_FILE_KEY = "images_surveyBackground";

    public static final String THANKYOU_BCK_IMAGE_FILE_KEY = "images_THANKYOUBCK";

    private static final String TAG = SurveyFragment.class.getName();

    /**
     * Parsed in showAdContent and null when the campaign has no theme file or it fails to parse;
     * every reader of this field checks for null.
     */
    private SurveyTheme mSurveyTheme;

    // UI Helpers

    private SurveyUiHelper mSurveyUiHelper = null;

    // UI Members
    private boolean mIsSubmitClicked = false;

    /**
     * Looked up in showAdContent and may be null if the layout lacks it, which
     * onShowPageNavigationBar allows for.
     */
    private View mPageNavigation = null;

    private ImageView mServerBckImageView = null;

    /**
     * Application context saved in showAdContent, only when the host is an AppCompatActivity;
     * showThankYouIfNecessary dereferences it, so submit must follow a successful showAdContent.
     */
    private Context mContext;

    /**
     * Background image file loaded from server
     */
    private File mServerBckImageFile = null;

    /**
     * Prefers the campaign's downloaded background, and only when that file is absent is the
     * static background stub inflated, so exactly one of the two stubs is inflated per call.
     */
    private void displayBackgroundImage(FragmentActivity activity, Ad ad) {

        boolean bServerBackground = displayServerBackgroundImage(activity, ad);

        if (!bServerBackground) {
            ViewStub backgroundContainer = (ViewStub) activity.findViewById(R.id.callator_img_survey_background_stub);

            backgroundContainer.inflate();

            Logger.d(TAG, "displayBackgroundImage: Using static background image container");
        } else {
            Logger.d(TAG, "displayBackgroundImage: Using server background image");
        }
    }

    /**
     * Returns whether the background file exists, not whether a bitmap was decoded, so a null
     * decode still skips the static stub and leaves the image view empty.
     */
    private boolean displayServerBackgroundImage(FragmentActivity activity, Ad ad) {
        boolean fileExists;
        Context appContext = activity.getApplicationContext();
        AdDeliveryHelper adDeliveryHelper = new AdDeliveryHelper( appContext );

        // Kept in a field because getImageFileInputStream opens this same file.
        mServerBckImageFile = adDeliveryHelper.getResourceFileForKey( ad.getCampaignId(), BCK_IMAGE_FILE_KEY);

        fileExists = mServerBckImageFile != null && mServerBckImageFile.exists();

        Logger.d(TAG, String.format("displayServerBackgroundImage: mServerBckImageFile: %s, exists: %b",
                mServerBckImageFile == null ? "null" : mServerBckImageFile.toString(), fileExists));

        // create image view
        if (fileExists) {
            ViewStub serverbackgroundContainer = (ViewStub) activity.findViewById(R.id.callator_img_survey_server_background_stub);

            mServerBckImageView = (ImageView) serverbackgroundContainer.inflate();

            image = openAdImage();
            if(image != null) {
                mServerBckImageView.setImageBitmap(image);
            }
        }

        return fileExists;
    }

    /**
     * Gives the call UUID as a string, or null when the trigger context has none; the result is
     * passed to SurveyUiHelper as the delivery id.
     */
    private String getCorrelationId(AdTriggerContext adTriggerContext) {
        String campaignDeliveryIdString = null;
        UUID deliveryUUID = adTriggerContext.getCallUUID();
        if (deliveryUUID == null) {
            Logger.d(TAG,"getCorrelationId: Call UUID not found");
        } else {
            campaignDeliveryIdString = deliveryUUID.toString();
            Logger.d(TAG,"getCorrelationId: Call UUID = " + campaignDeliveryIdString);
        }
        return campaignDeliveryIdString;
    }

    /**
     * Returns null when the campaign's definition file is missing or opening it fails. The stream
     * is closed only on failure, because on success the returned reader wraps it.
     */
    private Reader getJsonReader(Context context, Ad ad) {

        String path = ad.getContentPath();
        Logger.d(TAG, String.format("getJsonReader(%s)", path));

        FileInputStream is = null;
        InputStreamReader isr = null;
        try {
            AdDeliveryHelper adDeliveryHelper = new AdDeliveryHelper(context);
            File surveyDefinitionFile = adDeliveryHelper.getResourceFileForKey( ad.getCampaignId(), SURVEY_DEFINITION_KEY);

            boolean fileExists = surveyDefinitionFile != null && surveyDefinitionFile.exists();
            Logger.d(TAG, String.format("getJsonReader: surveyDefinitionFile: %s, exists: %b",
                    surveyDefinitionFile == null ? "null" : surveyDefinitionFile.toString(), fileExists));
            if (fileExists) {
                is = new FileInputStream(surveyDefinitionFile);
                isr = new InputStreamReader(is);
            }
        } catch (Exception ex) {
            Logger.d(TAG, String.format("Can not create reader for: %s", path));
            Logger.logException(ex);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex2) {
                    Logger.logException(ex2);
                }
            }
        }

        return isr;
    }

    /**
     * Fallback that opens the content path as a file in the app's private storage via
     * openFileInput; any failure gives null.
     */
    private Reader getLegacyJsonReader(Context context, Ad ad) {
        String path = ad.getContentPath();
        Logger.d(TAG, String.format("getLegacyJsonReader(%s)", path));
        FileInputStream is = null;
        InputStreamReader isr = null;
        try {
            is = context.openFileInput( path );
            isr = new InputStreamReader(is);
        } catch (Exception ex) {
            Logger.d(TAG, String.format("Can not create legacy reader for: %s", path));
            Logger.logException(ex);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex2) {
                    Logger.logException(ex2);
                }
            }
        }

        return isr;
    }

    /**
     * The theme JSON wraps the theme inside a SurveyThemeParent whose definition field holds it.
     * Null is returned for a missing file, for empty input (Gson returns null at end of input) or
     * for malformed JSON.
     */
    private SurveyTheme getThemeObject(Context context, Ad ad) {
        SurveyTheme result = null;
        String path = ad.getContentPath();
        Logger.d(TAG, String.format("getThemeJsonReader(%s)", path));

        FileInputStream is = null;
        InputStreamReader isr = null;
        try {
            AdDeliveryHelper adDeliveryHelper = new AdDeliveryHelper(context);
            File surveyThemeDefinitionFile = adDeliveryHelper.getResourceFileForKey( ad.getCampaignId(), SURVEY_THEME_DEFINITION_KEY);

            boolean fileExists = surveyThemeDefinitionFile != null && surveyThemeDefinitionFile.exists();
            Logger.d(TAG, String.format("getThemeJsonReader: surveyThemeDefinitionFile: %s, exists: %b",
                    surveyThemeDefinitionFile == null ? "null" : surveyThemeDefinitionFile.toString(), fileExists));
            if(!fileExists) {
                return result;
            }

            is = new FileInputStream( surveyThemeDefinitionFile );
            isr = new InputStreamReader(is);

            Gson gson = new Gson();
            // Decode errors are caught here so they are logged separately from failures to open
            // the file.
            try {
                SurveyThemeParent parent = gson.fromJson(isr, SurveyThemeParent.class);
                result = parent != null ? parent.definition : null;
            } catch (Exception ex) {
                Logger.d(TAG, String.format("Can not decode theme for: %s", path));
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            Logger.d(TAG, String.format("Can not create theme reader for: %s", path));
            Logger.logException(ex);
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException ex2) {
                    Logger.logException(ex2);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex2) {
                    Logger.logException(ex2);
                }
            }
        }

        return result;
    }
    /**
     * Opens the stored server background file, throwing FileNotFoundException if the field was
     * never set or the file has gone since the lookup.
     */
    @Override
    protected FileInputStream getImageFileInputStream() throws FileNotFoundException {
        if (mServerBckImageFile == null || !mServerBckImageFile.exists()) {
            throw new FileNotFoundException("Can not open server bck image file, invalid variable value");
        }
        return new FileInputStream(mServerBckImageFile);
    }

    @Override
    protected void afterShowAd() {
        super.afterShowAd();
        // hiding footer
        Activity activity = getActivity();
        // Once the fragment is detached getActivity is null, so the footer is hidden only while it
        // is attached.
        if (activity != null) {
            activity.findViewById(R.id.callator_ad_view_footer).setVisibility(View.GONE);
        }
    }

    /**
     * Records the click through adService and increments the stored total click count. The log's
     * action date is set only if still empty, so later actions keep the first timestamp.
     */
    private void recordAdClick() throws SettingsException {
        adService.recordAdClick( mAd );
        adSystemSettingsDao.incremenetAndGetAdTotalClicksCount();
        if (adLog != null) {
            if (adLog.getDateOfAction() == null) {
                adLog.setDateOfAction( new Date() );
            }
        }
    }

    @Override
    protected void initUi() {
        // inflate() will be executed inside showAdContent()
    }

    @Override
    protected void showAdContent() {
        // Local copies of the inherited ad and trigger context used throughout this method.
        Ad ad = mAd;

        AdTriggerContext adTriggerContext = mAdTriggerContext;

        FragmentActivity activity = getActivity();
        // Everything below needs an AppCompatActivity for the action bar cast. With any other host
        // nothing is shown and mContext stays null.
        if (activity instanceof AppCompatActivity) {

            mContext = activity.getApplicationContext();

            activity.findViewById(R.id.callator_survey_layout).setVisibility(View.VISIBLE);

            displayBackgroundImage(activity, ad);

            // Loaded before the action bar and SurveyUiHelper are set up, since both receive this
            // possibly null theme.
            mSurveyTheme = getThemeObject(activity, ad);

            // setup action bar
            SurveyActionBarHelper.setupActionBar((AppCompatActivity) activity, mSurveyTheme, this);

            mPageNavigation = activity.findViewById(R.id.callator_survey_page_navigation);

            try {
                // The campaign resource file is tried first, and the legacy content-path file is
                // opened only when that yields no reader.
                Reader jsonReader = getJsonReader(activity, ad);
                if (jsonReader == null) {
                    Logger.d(TAG, "Falling back to using the legacy JSON location");
                    jsonReader = getLegacyJsonReader(activity, ad);
                }

                if (jsonReader != null) {
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    DisplayMetrics realMetrics = new DisplayMetrics();
                    display.getMetrics(realMetrics);

                    LayoutInflater inflater = activity.getLayoutInflater();

                    ViewGroup centralView = activity.findViewById(R.id.callator_survey_content);
                    View btnBack = activity.findViewById(R.id.callator_survey_button_back);
                    View btnNext = activity.findViewById(R.id.callator_survey_button_next);
                    View btnSubmit = activity.findViewById(R.id.callator_survey_button_submit);

                    SurveyTheme theme = mSurveyTheme;
                    String campaignDeliveryIdString = getCorrelationId(adTriggerContext);
                    String subscriberId = new SubscriberSettingsDao(activity).getSubscriberId();

                    // The fragment passes itself as listener, so the callbacks below drive the
                    // title, navigation bar, timeout and submit flow.
                    mSurveyUiHelper = new SurveyUiHelper(activity, inflater, realMetrics, this, centralView, btnBack, btnNext, btnSubmit, jsonReader, theme, campaignDeliveryIdString, null, subscriberId);
                    mSurveyUiHelper.addSurveyUi();
                } else {
                    Logger.d(TAG, "Could not create JSON reader");
                }
            }
            catch (Exception ex) {
                Logger.logException(ex);
            }

            // Covers each failure above: no reader, a thrown exception, or a helper whose UI was
            // not added. The error flag is set and the activity finished, but the header and
            // close-button code below still runs.
            if (mSurveyUiHelper == null || !mSurveyUiHelper.isUiAdded()) {
                Logger.d(TAG, "No SurveyUiHelper created or UI not added (logs above), finishing activity.");
                mDisplayError = true;
                activity.finish();
            }

            // The resource defaults can be overridden by the theme. For example,
            // enable_survey_header = 0 gives showHeader false, so with the X button enabled the
            // cancel button is initialised; a value of 1 shows the header and hides the cancel
            // button.
            boolean canCloseAd = getResources().getBoolean(R.bool.callator_enable_survey_x_button_enabled);
            boolean showHeader = getResources().getBoolean(R.bool.callator_enable_survey_header);
            if(mSurveyTheme != null && mSurveyTheme.enable_survey_header != null) {
                showHeader = (mSurveyTheme.enable_survey_header != null && mSurveyTheme.enable_survey_header > 0);
            }

            // The cancel button is set up only when it is enabled and no header is shown; in every
            // other case it is hidden.
            if(canCloseAd && !showHeader) {
                initCancelAdButton();
            } else {
                cancelAdButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean hasAdControls() {
        // This ad type shows no ad controls, is not saved to the gallery and supports no overlay.
        return false;
    }

    @Override
    protected boolean shouldSaveToGallery() {
        return false;
    }

    @Override
    protected boolean isOverlaySupported() {
        return false;
    }

    // Fragment overrides

    @Override
    public FullScreenFragmentInfo getFragmentInfo(Context context) {
        FullScreenFragmentInfo result = new FullScreenFragmentInfo();
        // Requests a visible action bar, which showAdContent configures through
        // SurveyActionBarHelper.
        result.setActionBarVisible(true);
        return result;
    }

    // SurveyUiListener implementation

    @Override
    public Map<String, Object> onSupplySurveySubmissionAttributes() {
        // Asks the host application for extra submission attributes, passing the campaign id as a
        // string and the ad's readable tags. Returns null when no host application is registered.
        Map<String, Object> response = null;
        HostApplication hostApplication = CallatorService.getHostApplication();
        if (hostApplication != null) {
            String humanReadableTags = mAd.getHumanReadableTags();
            String campaignId = String.valueOf(mAd.getCampaignId());
            response = hostApplication.onSupplySurveySubmissionAttributes(campaignId, humanReadableTags);
        }
        return response;
    }

    @Override
    public void onSurveyUserInteraction() {
        Logger.d(TAG, "onSurveyUserInteraction()");
        // Removing the ad timeout handler keeps the timeout from firing once the user has started
        // answering.
        removeAdTimeoutHandler();
    }

    @Override
    public void onSetSurveyTitle(CharSequence title) {
        Activity activity = getActivity();
        // Null or empty titles are ignored, leaving the header as it was.
        if (activity != null && !TextUtils.isEmpty(title)) {
            TextView header = activity.findViewById(R.id.callator_survey_title);
            header.setVisibility( View.VISIBLE );
            header.setText( title );
        }
    }

    @Override
    public void onShowPageNavigationBar(boolean visible) {
        // mPageNavigation could be null
        if(mPageNavigation != null && !visible) {
            // Only hiding is handled here; a call with true never shows a bar that was hidden.
            mPageNavigation.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSurveySubmitClicked() {
        // Setting this first keeps onPause, which runs as the activity finishes, from sending a
        // second automatic response.
        mIsSubmitClicked = true;
        adClickedDoNotUseReminder = true;
        try {
            // A SettingsException is swallowed so the thank-you screen and finish still happen.
            recordAdClick();
        } catch (SettingsException e) {
            // do nothing
        }
        showThankYouIfNecessary();
        Activity activity = getActivity();
        if(activity != null) {
            activity.finish();
        }
    }

    /**
     * Starts ThankYouActivity only when the campaign has a thank-you background image, passing its
     * absolute path and the theme if one was loaded.
     */
    private void showThankYouIfNecessary() {

        File adFile = null;
        boolean fileExists = false;

        Context appContext = mContext.getApplicationContext();

        AdDeliveryHelper adDeliveryHelper = new AdDeliveryHelper(appContext);
        adFile = adDeliveryHelper.getResourceFileForKey( mAd.getCampaignId(), THANKYOU_BCK_IMAGE_FILE_KEY);

        fileExists = adFile != null && adFile.exists();
        Logger.d(TAG, String.format("showThankYouIfNecessary: THANKYOU_BCK_IMAGE_FILE_KEY: %s, exists: %b",
                adFile == null ? "null" : adFile.toString(), fileExists));

        if (fileExists) {
            // show thankyou activity
            Intent intent = new Intent(mContext, ThankYouActivity.class);

            intent.putExtra("image_file", adFile.getAbsolutePath());

            if(mSurveyTheme != null) {
                intent.putExtra("theme", mSurveyTheme);
            }

            // NEW_TASK is required because mContext is an application context rather than an
            // activity; together with CLEAR_TASK the target task is cleared before the thank-you
            // screen starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            mContext.startActivity(intent);
        }
    }

    @Override
    public boolean allowBackPressed() {
        // Back is allowed only when no helper exists or the helper's onBackPressed returns false.
        boolean backAllowed;
        if (mSurveyUiHelper != null) {
            backAllowed = !mSurveyUiHelper.onBackPressed();
        } else {
            backAllowed = true;
        }

        return backAllowed;
    }

    @Override
    public void onDismissSurvey() {
        // Does nothing unless an ad and event properties exist. It records the dismissWithX flag,
        // then finishes the activity directly when shown from the gallery activity and otherwise
        // calls notifyCloseMeRequest.
        if (mAd != null && eventProperties != null) {
            eventProperties.putBoolean("dismissWithX", true);
            if(adToShowContext.isShownFromCallatorGalleryActivity()) {
                getActivity().finish();
            } else {
                notifyCloseMeRequest();
            }
        }
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "onPause()");
        // When the user interacted, a response with source "auto" is sent unless submit was
        // already pressed. In both interacted cases the activity is then finished after
        // super.onPause, so leaving an answered survey ends it.
        if (mSurveyUiHelper != null && mSurveyUiHelper.didUserInteract()) {
            Logger.d(TAG, String.format("onPause: User did interact with the survey UI (already submitted: %b)", mIsSubmitClicked));
            if (!mIsSubmitClicked) {
                // submit whatever we have so far (partial response)
                Logger.d(TAG, "onPause: Submitting (possibly partial) response");
                mSurveyUiHelper.submitResponse("auto");
            }
            super.onPause();

            Activity activity = getActivity();
            if(activity != null) {
                activity.finish();
            }
        } else {
            Logger.d(TAG, "onPause: Skipping partial submission, no survey interaction recorded");
            super.onPause();
        }

    }
}
