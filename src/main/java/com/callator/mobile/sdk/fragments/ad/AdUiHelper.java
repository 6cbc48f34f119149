/*
 * Turns a click on an ad into an action chosen by the ad's hot key. The action can be opening a
 * URL in the in-app browser or an external browser, dialing a number, composing or sending an SMS,
 * launching an installed app, or opening its store page. handleClick is the entry point: it
 * records the click through AdService and the click counter, then passes control to helpers that
 * stamp the AdLog with the action date and write outcome keys such as "executed" and "target" into
 * the caller's extendedProperties bundle. URL opening may send campaign links to a background
 * service or pin the intent to one resolved browser activity. When a confirmation dialog is used
 * for G or S, the action runs only after handleClick has already returned.
 */
package com.callator.mobile.sdk.fragments.ad;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.callator.mobile.configuration.ConfigurationStore;
import com.callator.mobile.model.Ad;
import com.callator.mobile.model.AdLog;
import com.callator.mobile.sdk.activity.BrowserActivity;
import com.callator.mobile.sdk.dao.AdSystemSettingsDao;
import com.callator.mobile.sdk.dao.CommonSettingsDao;
import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.dialogs.YesNoDialogBuilder;
import com.callator.mobile.sdk.dialogs.YesNoDialogListener;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.service.CampaignHelperService;
import com.callator.mobile.service.AdService;
import com.callator.mobile.service.CallatorJobIntentService;
import com.callator.mobile.utils.HeaderEncryptor;
import com.callator.mobile.sdk.permissions.CallatorPermissionUtil;
import com.callator.mobile.utils.StringUtils;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Helper for UI that is shared between all ad fragment.
 *
 */
public class AdUiHelper {

    /**
     * Value of Ad.getOpenType that makes G-key URLs open in BrowserActivity; any other value uses
     * an external viewer.
     */
    private static final int OPEN_TYPE_IN_APP = 1;

    public static final String CALLATOR_CAMPAIGN_URI = "callator://campaign/";

    private static final String TAG = "AdUiHelper";

    /**
     * @param id e.g. com.android.nfc
     */
    private static Intent getLaunchIntent(Context context, String id) {
        // PackageManager returns null when the package is not installed or has no launchable
        // activity; callers treat null as not installed.
        PackageManager pm = context.getPackageManager();
        Intent i = pm.getLaunchIntentForPackage(id);
        return i;
    }

    /**
     * Launch application is it's installed. Otherwise open Google Play
     * (market) to download application.
     */
    private static boolean launchAppOrGooglePlay(Context context, Ad ad,
            AdService adService, AdSystemSettingsDao adSettings, AdLog logAction,
            Bundle extendedProperties, final Date clickDate, String packageName) {

        // Start application
        logAction.setDateOfAction(clickDate);

        // A non-null launch intent means the app is present and is started directly; otherwise the
        // store page is tried, first through the market scheme and then through the web address.
        Intent launchIntent = getLaunchIntent(context, packageName);
        boolean success = true;
        if (null != launchIntent) {
            context.startActivity(launchIntent);
            extendedProperties.putBoolean("executed", true);
            extendedProperties.putString("target", "APP");
        } else {
            Logger.i("AdUiHelper", String.format(
                    "Application with package name %s is not installed and will not be launched", packageName));
            // Start Google Play

            String referrerPart = "";
            // The referrer part stays empty when the ad has no referrer, so the store link then
            // carries only the package id.
            String referrer = ad.getReferrer();
            if (!TextUtils.isEmpty(referrer)) {
                try {
                    // Builds an already-encoded referrer value in which %3D and %26 stand for =
                    // and & inside it. For referrer "abc", campaign 7 and ad 9 the result is
                    // "&referrer=utm_source%3Dabc%26utm_campaign%3D7%26utm_content%3D9%26utm_medium%3Dbanner".
                    // If encoding throws, whatever was built so far is kept.
                    referrerPart = "&referrer=utm_source%3D" + URLEncoder.encode(referrer, "UTF-8") +
                            "%26utm_campaign%3D" + ad.getCampaignId();
                    // utm_content is left out when the ad id is null.
                    if (null != ad.getAdId()) {
                        referrerPart += "%26utm_content%3D" + ad.getAdId();
                    }
                    referrerPart += "%26utm_medium%3D" + URLEncoder.encode("banner", "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            Logger.d(TAG, "Constructing Google Play URI with referrerPart: " + referrerPart);
            try {
                // NEW_TASK is set because the context need not be an Activity. The market scheme
                // throws ActivityNotFoundException when no store app handles it, and the catch
                // then retries the same query over HTTP.
                Uri myUri = Uri.parse("market://details?id=" + packageName + referrerPart);
                Logger.d(TAG, String.format("Opening Google Play via intent URI: %s", myUri.toString()));
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, myUri);
                myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myAppLinkToMarket);
            } catch (Exception e) {
                Logger.e(e); // ActivityNotFoundException
                try {
                    Uri myUri = Uri.parse("http://play.google.com/store/apps/details?id=" + packageName + referrerPart);
                    Logger.d(TAG, String.format("Opening Google Play via HTTP URL: %s", myUri.toString()));
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, myUri);
                    myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(myAppLinkToMarket);
                } catch (Exception e2) {
                    Logger.e(e2);// ActivityNotFoundException
                    success = false;
                }
            }
            // Both store attempts share one outcome: executed is false only if the market and the
            // HTTP start both threw. Target GP marks the store path, while APP marks a direct
            // launch.
            extendedProperties.putBoolean("executed", success);
            extendedProperties.putString("target", "GP");
        }

        return success;
    }

    private static boolean handleCallatorCampaignLink(final Context context, final String uri) {

        Logger.d(TAG, String.format("handleCallatorCampaignLink: Received campaign URI string: %s", uri));

        Uri parsed = Uri.parse(uri);
        if (null != parsed) {
            String cid = parsed.getLastPathSegment();
            if (!TextUtils.isEmpty(cid)) {
                try {
                    long campaignId = Long.valueOf(cid);

                    validateAndShowInAppAd(context, campaignId);
                    // Consider this a success regardless of what actually happens due to background threading
                    return true;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Returns the current instant. A Date holds milliseconds since the epoch, so the UTC zone on
     * the Calendar does not change the value returned.
     */
    public static Date getRefDate() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return cal.getTime();
    }

    /**
     * Handle click on the ad. It can be either launch app from Google Play,
     * phone call, or open web page.
     * 
     * @param context Context.
     * @param startInNewTask Whether to show content in new task.
     * @return true if click was handled, false otherwise.
     */
    public static boolean handleClick(Context context, boolean startInNewTask,
            boolean askPermission, final Ad ad, AdService adService, AdSystemSettingsDao adSettings,
            SubscriberSettingsDao subscriberSettings, AdLog logAction, Bundle extendedProperties, Bundle intentExtras)
                    throws SettingsException {

        // Get hot key.
        final String hotKey = ad.getHotKey();
        // Taken once per click and used directly by the A, P and SMS-composer paths and the G
        // store fallback; the G URL and direct SMS paths take a fresh timestamp in their helpers.
        final Date clickDate = getRefDate();
        final String correlationId = ad.getCorrelationId();

        // G
        if ("G".equals(hotKey)) {

            // Each handled key records the click and increments the total count before acting.
            adService.recordAdClick(ad);
            adSettings.incremenetAndGetAdTotalClicksCount();

            // Optimization for deeplinks: launch the app (or Google Play) when a deeplink package is given but not installed
            boolean hasDeeplink = !TextUtils.isEmpty(ad.getHotKeyData2());
            // hotKeyData2 names a deep-link package. When it is unset, or set and installed, the G
            // URL is opened. When it is set but has no launch intent, that package is launched or
            // its store page opened, and that result is returned.
            Intent appIntent = hasDeeplink ? getLaunchIntent(context, ad.getHotKeyData2()) : null;
            if (!hasDeeplink || appIntent != null) {
                // Show browser.
                boolean executed;
                if (askPermission && context instanceof Activity) {

                    // A dialog is possible only when the context is an Activity and the configured
                    // value is above zero; otherwise the URL opens at once.
                    boolean showConfirmation = ConfigurationStore.getInstance().getInt("config_enable_confirm_g_key_dialog") > 0;
                    if (showConfirmation) {
                        showGKeyConfirmDialog((Activity) context, subscriberSettings, ad, logAction, extendedProperties, intentExtras);
                    } else {
                        performGKeyAction(logAction, context, subscriberSettings, ad, startInNewTask, extendedProperties, intentExtras);
                    }
                    // True is returned while the dialog is still pending and whatever openAdUrl
                    // later reports; the actual outcome is written into extendedProperties.
                    executed = true;
                } else {
                    performGKeyAction(logAction, context, subscriberSettings, ad, startInNewTask, extendedProperties, intentExtras);
                    executed = true;
                }

                return executed;

            } else {

                return launchAppOrGooglePlay(context, ad, adService, adSettings, logAction, extendedProperties,
                        clickDate, ad.getHotKeyData2());
            }

        }

        // P
        else if ("P".equals(hotKey)) {

            adService.recordAdClick(ad);
            adSettings.incremenetAndGetAdTotalClicksCount();

            logAction.setDateOfAction(clickDate);

            String phoneNumber = ad.getHotKeyData();
            // ACTION_DIAL only fills in the dialer and places no call. Uri.encode escapes
            // characters such as '+', so "+123" becomes "tel:%2B123".
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + Uri.encode(phoneNumber)));

            // Starting an activity from a non-Activity context needs NEW_TASK; callers choose it
            // through startInNewTask.
            if (startInNewTask) {
                phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(phoneIntent);

            return true;
        }

        // R
        else if ("R".equals(hotKey)) {
            // R is not handled as a click: nothing is recorded and false is returned, while
            // handleRating records rating input separately.
            return false;
        }

        // S
        else if ("S".equals(hotKey)) {

            adService.recordAdClick(ad);
            adSettings.incremenetAndGetAdTotalClicksCount();

            // Check if we have permissions to send SMS automatically.
            boolean hasPermission = CallatorPermissionUtil.hasPermission(context, Manifest.permission.SEND_SMS);

            // Without SEND_SMS the user's messaging app opens with number and body filled in, so
            // nothing is sent without the user; with it, the message can be sent directly through
            // SmsManager.
            if (!hasPermission) {
                // Open application for SMS.

                logAction.setDateOfAction(clickDate);

                // ACTION_SENDTO with the smsto scheme targets messaging apps, and the hot key data
                // is used as the number. A null or empty body is replaced by a single space before
                // it is put under sms_body.
                final String number = "smsto:" + ad.getHotKeyData();
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(number));
                smsIntent.putExtra("sms_body",
                        ((ad.getSmsBody() != null) && (ad.getSmsBody().length() != 0)) ? ad
                                .getSmsBody() : " ");
                smsIntent.putExtra("compose_mode", true);
                if (startInNewTask) {
                    smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(smsIntent);
            } else {
                // Ask user confirmation to send SMS.
                if (askPermission && context instanceof Activity) {
                    // Show confirmation dialog.
                    showSKeyConfirmDialog((Activity) context, ad, logAction);
                } else {
                    // No confirmation requered.
                    performSKeyAction(ad, context, logAction);
                }
            }
            // S reports true on every path, including while the confirmation dialog waits and the
            // user may still decline.
            return true;
        }

        // A
        if ("A".equals(hotKey)) {

            // A takes the package name from hotKeyData, whereas G takes it from hotKeyData2.
            adService.recordAdClick(ad);
            adSettings.incremenetAndGetAdTotalClicksCount();
            return launchAppOrGooglePlay(context, ad, adService, adSettings, logAction, extendedProperties,
                    clickDate, ad.getHotKeyData());
        }

        // Reached for a null hot key or any value other than G, P, R, S and A, with no click
        // recorded.
        return false;
    }

    /**
     * Handle rating.
     * 
     * @param value Rated value.
     * @return newly created key data.
     */
    public static String handleRating(Ad ad, AdLog logAction, int value, AdService adService, AdSystemSettingsDao adSettings) throws SettingsException {

        // A rating counts as a click, stamps the log and stores the value as its hot key data; a
        // rating of 4 yields "4", which is also returned.
        final Date clickDate = getRefDate();

        adService.recordAdClick(ad);
        adSettings.incremenetAndGetAdTotalClicksCount();

        logAction.setDateOfAction(clickDate);
        String hksd = String.valueOf(value);
        logAction.setHotKeyData(hksd);

        return hksd;
    }

    /**
     * Initiate task for G key action.
     */
    protected static void performGKeyAction(AdLog logAction, Context context,
            SubscriberSettingsDao subscriberSettings, Ad ad, boolean startInNewTask, Bundle extendedProperties, Bundle intentExtras) {

        // One timestamp serves both the log entry and the ts query parameter appended to network
        // URLs, so the two stay equal.
        final Date actionDate = getRefDate();

        logAction.setDateOfAction(actionDate);

        // An open type equal to OPEN_TYPE_IN_APP selects BrowserActivity; the boolean result is
        // stored as "executed" with target "URI".
        boolean executed = openAdUrl(context, 
                subscriberSettings, 
                ad.getHotKeyData(), 
                startInNewTask, 
                ad.getCorrelationId(), 
                extendedProperties, 
                intentExtras, 
                actionDate,
                ad.getOpenType() == OPEN_TYPE_IN_APP);

        extendedProperties.putBoolean("executed", executed);
        extendedProperties.putString("target", "URI");
    }

    /**
     * Send SMS automatically with predefined number and SMS body.
     */
    protected static void performSKeyAction(final Ad ad, Context context, AdLog logAction) {

        final Date sendDate = getRefDate();

        try {
            // No sent or delivery intents are passed, so the success toast means only that the
            // call did not throw, not that the message arrived. The body rule matches the composer
            // path.
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(ad.getHotKeyData(),
                    null,
                    ((ad.getSmsBody() != null) && (ad.getSmsBody().length() != 0)) ? ad
                            .getSmsBody() : " ",
                            null,
                            null);
            Toast.makeText(context, R.string.callator_sms_success, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, R.string.callator_sms_fail, Toast.LENGTH_SHORT).show();
            Logger.e("AdUiHelper", e.getMessage(), e);

        } finally {
            // The action date is stamped whether sending succeeded or threw.
            logAction.setDateOfAction(sendDate);
        }
    }

    /**
     * If available then set last event date for group.
     *
     * @param ad The ad.
     * @param eventDate The event date.
     */
    public static void setLastEventDateForGroupIfNeeded(Context context, Ad ad, Date eventDate) throws SettingsException {
        // Ads without a group id leave settings untouched; otherwise eventDate is stored for that
        // group name.
        String groupName = ad.getAdGroupId();
        if (!StringUtils.isEmpty(groupName)) {
            CommonSettingsDao settings = new CommonSettingsDao(context);
            settings.setLastEventDateForGroup(groupName, eventDate);
        }
    }

    /**
     * Open ad URL in either internal or external view.
     *
     * @param context Context.
     * @param subscriberSettings Subscriber settings.
     * @param url The URL to open.
     * @param startInNewTask Set to true if new task should be created.
     * @param correlationId The correlation id.
     * @param extendedProperties Extended properties to store result of execution.
     * @param intentExtras Extras to be passed along Intent.
     * @param actionDate The date of action performed.
     * @param useInternalViewer Set to true in case of using internal viewer.
     * @return true if executed successfully, false otherwise.
     */
    private static boolean openAdUrl(final Context context, final SubscriberSettingsDao subscriberSettings, final String url, 
            final boolean startInNewTask, final String correlationId, final Bundle extendedProperties, final Bundle intentExtras,
            final Date actionDate,
            final boolean useInternalViewer) {

        // A null or empty URL returns false without starting anything or writing
        // extendedProperties.
        if (TextUtils.isEmpty(url)) {
            Logger.d("AdUiHelper", "openAdURL: url is empty");
            return false;
        }

        // Check for in-app CALLATOR_CAMPAIGN_URI links
        if(url.toLowerCase().startsWith(CALLATOR_CAMPAIGN_URI)) {
            // Handle the link
            return handleCallatorCampaignLink(context, url);
        }

        // Append timestamp parameter to network URLs
        String uriString = url;
        // Only http and https URLs get the ts parameter, and other schemes pass through unchanged.
        // For example, a URL whose query is a=1, with actionDate at 1000 ms, ends up with the
        // query a=1&ts=1000.
        if (URLUtil.isNetworkUrl(url)){
            uriString = Uri.parse(url)
                    .buildUpon()
                    .appendQueryParameter("ts", String.valueOf(actionDate.getTime()))
                    .build()
                    .toString();
        }
        Logger.d("AdUiHelper", String.format("openAdURL: Using URI string: %s", uriString));

        if (useInternalViewer) {
            Logger.d("AdUiHelper", "openAdURL: Opening in app");
            // Explicit intent to BrowserActivity carrying the URL under "url", the correlation id
            // under "corrid" when present, and the caller's extras as a nested bundle under
            // "eprops".
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("url", uriString);
            if (correlationId != null) intent.putExtra("corrid", correlationId);
            // Pass intent extras directly to Intent
            if (null != intentExtras) intent.putExtra("eprops", intentExtras);

            if (startInNewTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        
            // Only ActivityNotFoundException is caught, and it makes the method return false.
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.e(TAG, e.getMessage(), e);
                return false;
            }

        } else {
            Logger.d("AdUiHelper", "openAdURL: Opening via external app");
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(uriString));

            if (startInNewTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // Optimization: send the intent directly to the default, Chrome or highest priority handler
            if (URLUtil.isNetworkUrl(url)) {

                // The resource flag gates only the final setClassName; the selection results below
                // are recorded whether it is on or off.
                boolean enabled = context.getResources().getBoolean(R.bool.callator_enable_g_key_http_optimization);

                PackageManager pm = context.getPackageManager();
                try {

                    /* Check for default. */
                    ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

                    // name and packageName end up holding the chosen handler, while info from
                    // resolveActivity above is the system default used to recognise it among the
                    // candidates.
                    String name = null;
                    String packageName = null;
                    boolean isDefault = false;

                    /* Check for Chrome. */
                    String chromeName = null;
                    String chromePackageName = null;
                    int chromePriority = Integer.MIN_VALUE;
                    boolean isChrome = false;

                    /* Check for highest priority. */
                    String priorityName = null;
                    String priorityPackageName = null;
                    int priority = Integer.MIN_VALUE;

                    // Counts only candidates whose activity and application info are all non-null;
                    // the total is reported as gst3.
                    int count = 0;
                    List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (list != null)
                    {
                        for (Iterator<ResolveInfo> it = list.iterator(); it.hasNext(); ) {
                            ResolveInfo info2 = it.next();
                            if ((info2.activityInfo != null)
                                    && (info2.activityInfo.name != null)
                                    && (info2.activityInfo.packageName != null)
                                    && (info2.activityInfo.applicationInfo != null)
                                    && (info2.activityInfo.applicationInfo.packageName != null)) {

                                String name2 = info2.activityInfo.name;
                                String packageName2 = info2.activityInfo.packageName;

                                Logger.d(TAG, String.format("openAdURL: Candidate: package:%s, activity:%s", packageName2, name2));

                                count++;

                                // isDefault becomes true once a candidate's activity name and
                                // package both match the resolved default.
                                if (!isDefault
                                        && info.activityInfo != null
                                        && info.activityInfo.name != null
                                        && info.activityInfo.packageName != null
                                        && info2.activityInfo.name.equals(info.activityInfo.name)
                                        && info2.activityInfo.packageName.equals(info.activityInfo.packageName)) {
                                    Logger.d(TAG, "openAdURL: Candidate is default");
                                    isDefault = true;
                                }

                                // Starting from Integer.MIN_VALUE guarantees the first candidate
                                // is taken, and strict greater-than keeps the earliest candidate
                                // among equal preferredOrder values.
                                if (info2.preferredOrder > priority) {

                                    Logger.d(TAG, "openAdURL: Candidate is highest priority");
                                    priorityName = name2;
                                    priorityPackageName = packageName2;

                                    // Update priority
                                    priority = info2.preferredOrder;
                                }

                                String applicationName2 = info2.activityInfo.applicationInfo.packageName;
                                // Chrome is matched by its application package, and its best
                                // activity is tracked apart from the overall best.
                                if (applicationName2.equals("com.android.chrome")) {
                                    if (info2.preferredOrder > chromePriority) {
                                        Logger.d(TAG, "openAdURL: Candidate is Chrome");
                                        // Remember Chrome as a candidate handler of the intent
                                        chromeName = name2;
                                        chromePackageName = packageName2;
                                        chromePriority = info2.preferredOrder;
                                    }
                                }
                            }
                        }

                        // Decide which implementation to use - it is either the default, the highest priority or Chrome if
                        // it is above or equal to the highest priority
                        isChrome = (null != chromeName) && (chromePriority >= priority);

                        // Order of choice is the default, then Chrome if its priority is at least
                        // the highest, then the highest. For example, with no default match, X at
                        // preferredOrder 0 and Chrome at 0 give priority 0 from X, and 0 >= 0
                        // picks Chrome; if X had 1, X would win.
                        if (isDefault) {
                            name = info.activityInfo.name;
                            packageName = info.activityInfo.packageName;
                        } else if (isChrome) {
                            name = chromeName;
                            packageName = chromePackageName;
                        } else if(priorityName != null){
                            name = priorityName;
                            packageName = priorityPackageName;
                        }

                        // gst1 and gst2 tell which rule picked the handler and gst3 gives the
                        // candidate count. gst4 and gst5 hold the chosen activity and package,
                        // each passed through HeaderEncryptor.encrypt with its key name, and are
                        // written only when non-empty.
                        extendedProperties.putBoolean("gst1", isDefault);
                        extendedProperties.putBoolean("gst2", isChrome);
                        extendedProperties.putInt("gst3", count);
                        if (!TextUtils.isEmpty(name)) extendedProperties.putString("gst4", HeaderEncryptor.encrypt("gst4", name));
                        if (!TextUtils.isEmpty(packageName)) extendedProperties.putString("gst5", HeaderEncryptor.encrypt("gst5", packageName));
                    }

                    // Setting the class sends the intent straight to that activity; when the flag
                    // is off or no handler was chosen, the intent stays implicit.
                    if (enabled && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(packageName)) {
                        Logger.d(TAG, String.format("openAdURL: Sending intent to: package:%s, activity:%s", packageName, name));
                        intent.setClassName(packageName, name);
                    }
                } catch (Exception e) {
                    // Any exception during resolution or selection is logged, and the intent is
                    // still started without an explicit component.
                    Logger.e(e);
                }

            }
            try {
                // A missing handler shows up here as ActivityNotFoundException and returns false.
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.e(TAG, e.getMessage(), e);
                return false;
            }
        }

        // True means startActivity did not throw.
        return true;
    }

    /** Start asynchronous validation and showing of an in-app campaign by its ID.
     *  @param campaignId campaign id.
     *  @param context some context.
     */
    public static void validateAndShowInAppAd(final Context context, final long campaignId) {
        // Built on the application context. The campaign id travels as text under "cids" with the
        // command "dic", and CallatorJobIntentService enqueues the work under a fixed job id.
        Intent intent = new Intent(context.getApplicationContext(), CampaignHelperService.class);
        intent.putExtra("cmd", "dic");
        intent.putExtra("cids", String.valueOf(campaignId));

        CallatorJobIntentService.enqueueWork(34, intent, CampaignHelperService.class);
    }

    /**
     * Show dialog for G key.
     * 
     * @param activity Activity.
     */
    private static void showGKeyConfirmDialog(final Activity activity, final SubscriberSettingsDao subscriberSettings, 
            final Ad ad, final AdLog logAction, final Bundle extendedProperties, final Bundle intentExtras) {

        int title = R.string.callator_dialog_confirm_g_key;
        int message = R.string.callator_dialog_confirm_g_key_message;

        // Yes opens the URL in the current task with startInNewTask false, and No does nothing, so
        // "executed" and "target" are written only after Yes.
        YesNoDialogBuilder builder = new YesNoDialogBuilder(activity, title, message);
        builder.setListener(new YesNoDialogListener() {

            @Override
            public void onYesClicked() {
                // Open in the current task
                performGKeyAction(logAction, activity, subscriberSettings, ad, false, extendedProperties, intentExtras);
            }

            @Override
            public void onNoClicked() {
            }
        });

        builder.show();
    }

    /**
     * Show dialog for S key.
     * 
     * @param activity Activity.
     * @param ad The ad.
     * @param logAction The log action to use.
     */
    private static void showSKeyConfirmDialog(final Activity activity, final Ad ad, final AdLog logAction) {
        int title = R.string.callator_dialog_confirm_s_key;
        // The dialog text is the ad's consent message. Yes sends the SMS directly and then
        // finishes the activity; No leaves the log unstamped.
        String message = ad.getConsentMessage();

        YesNoDialogBuilder builder = new YesNoDialogBuilder(activity, title, message);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setListener(new YesNoDialogListener() {

            @Override
            public void onYesClicked() {
                performSKeyAction(ad, activity, logAction);
                activity.finish();
            }

            @Override
            public void onNoClicked() {
            }
        });
        builder.show();
    }
}
