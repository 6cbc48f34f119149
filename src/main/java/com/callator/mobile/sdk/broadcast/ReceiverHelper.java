/*
 * Shared entry point that broadcast receivers call on system events to drive periodic SDK work.
 * handleHookEvent first limits calls to one per ten seconds, using process-wide static timestamps,
 * and then requires network access. If the subscriber is not yet activated, it runs a separately
 * throttled auto-registration instead. For an activated subscriber it enqueues one alarm
 * reschedule per process. It then starts the download service when a cloud-messaging download is
 * still allowed, or when the daily download is due and not yet done today; only the daily path
 * also runs the tracking services, call log sync scheduling and the daily status event.
 */
package com.callator.mobile.sdk.broadcast;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.callator.mobile.configuration.ConfigurationStore;
import com.callator.mobile.features.calllog.CallLogTrackingService;
import com.callator.mobile.sdk.HostApplication;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.dao.AdSystemSettingsDao;
import com.callator.mobile.sdk.dao.CommonSettingsDao;
import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.permissions.CallatorPermissionConst;
import com.callator.mobile.sdk.permissions.CallatorPermissionUtil;
import com.callator.mobile.sdk.service.AdAlarmHelperService;
import com.callator.mobile.sdk.service.AdTriggerEventsService;
import com.callator.mobile.sdk.service.DownloadService;
import com.callator.mobile.sdk.service.SBSTService;
import com.callator.mobile.sdk.service.TrackingService;
import com.callator.mobile.service.CallatorJobIntentService;
import com.callator.mobile.service.AutoRegisterHelper;
import com.callator.mobile.utils.NetworkUtils;
import com.callator.mobile.utils.AppUtils;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

import java.util.Calendar;

/**
 * Instances hold no state of their own; all throttling state is static, so separate new
 * ReceiverHelper() calls from different receivers share the same time windows.
 */
public class ReceiverHelper {

    private static final String TAG = ReceiverHelper.class.getName();

    /**
     * Short source tags that receivers pass to handleHookEvent; the tag only appears in log lines
     * and, on the daily path, as the hsr value of the daily status event.
     */
    public static final String HOOK_SOURCE_WIFI_AVAILABLE_RECEIVER     = "wvr";
    public static final String HOOK_SOURCE_UNLOCK_RECEIVER             = "ulr";
    public static final String HOOK_SOURCE_OUTGOING_CALL_RECEIVER      = "ocr";
    public static final String HOOK_SOURCE_PHONE_STATE_RECEIVER        = "phr";
    public static final String HOOK_SOURCE_SMS_RECEIVER                = "smr";
    public static final String HOOK_SOURCE_EOC_RECEIVER                = "ecr";
    public static final String HOOK_SOURCE_LOCK_RECEIVER               = "lkr";
    public static final String HOOK_SOURCE_WIFI_RECEIVER               = "wfr";
    public static final String HOOK_SOURCE_AIRPLANE_MODE_RECEIVER      = "amr";
    public static final String HOOK_SOURCE_PACKAGE_REMOVAL_RECEIVER    = "prr";
    public static final String HOOK_SOURCE_CHARGER_RECEIVER            = "chr";
    public static final String HOOK_SOURCE_BOOT_RECEIVER               = "btr";

    // maximum number of download attempts triggered by cloud messaging
    public static final int CM_ATTEMPT_DOWNLOADS_LIMIT = 3;

    private static final String GENDER_FIELD = "gender";
    private static final String AGE_FIELD = "age";
    private static final String STORE_FIELD = "store";

    /**
     * Throttle windows in milliseconds; a call is allowed only when strictly more than this much
     * time has passed since the last allowed call.
     */
    private static final long HOOK_DELAY_MS = 10000;
    private static final long AUTO_REGISTER_DELAY_MS = 60 * 1000;

    /**
     * A value of -1 means no call has been allowed yet, so the first call after the process starts
     * always passes.
     */
    private static long lastHookTimeMillis = -1;
    private static long lastAutoRegisterTimeMillis = -1;
    /**
     * Set once and never cleared here, so the alarm reschedule is enqueued at most once per
     * process lifetime.
     */
    private static boolean rescheduleEnqueued = false;

    /**
     * Permission sets checked in trackDailyStatus; the whole array goes to hasPermission to
     * produce the hap and hrpsp flags.
     */
    public static final String [] REPORTING_PERMISSIONS_ALL = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECEIVE_SMS
    };

    public static final String [] REPORTING_PERMISSIONS_PHONE_STATE = {
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.PROCESS_OUTGOING_CALLS
    };

    /**
     * A SettingsException thrown by the settings DAOs ends processing quietly, while any other
     * exception reaches the calling receiver.
     */
    public void handleHookEvent(Context context, String source, Bundle bundle) {
        try {
            processHookEvent(context, source, bundle);

        } catch (final SettingsException ex) {
        }
    }

    /**
     * Order matters here: the throttle runs first and records its timestamp, so a call that later
     * stops at the skip check or for lack of network still uses up the ten-second window.
     */
    private void processHookEvent(Context context, String source, Bundle bundle) throws SettingsException {
        // guard this and do not check daily downloads too often (preferably only once a while)
        if (!allowHookEvent()) {
            Logger.d(TAG, String.format("handleHookEvent(%s): Too frequent, skipping", source));
            return;
        }

        Logger.d(TAG, String.format("handleHookEvent(%s): Allowed, delay elapsed", source));

        if (AppUtils.shouldSkipProcessing()) return;

        // if there is no internet connection, don't try anything
        if (!hasNetworkConnection(context)) {
            return;
        }

        // auto-register if the subscriber is not activated yet
        SubscriberSettingsDao subscriberSettingsDao = new SubscriberSettingsDao(context);
        boolean activated = subscriberSettingsDao.isActivated();
        // Until activation nothing else runs: alarm rescheduling, downloads and daily tracking all
        // wait for a later hook event after registration.
        if (!activated) {
            autoRegister(context);
            return;
        }

        // reschedule all ad alarms once per process
        rescheduleAllAlarms(context);

        Logger.d(TAG, String.format("handleHookEvent(%s): Initial checks passed", source));

        CommonSettingsDao commonSettingsDao = new CommonSettingsDao(context);
        AdSystemSettingsDao adSystemSettingsDao = new AdSystemSettingsDao(context);

        // try for CM?
        boolean cloudMessagingAttemptDownload = adSystemSettingsDao.getCloudMessagingAttemptDownload();
        int cloudMessagingAttemptedDownloads = adSystemSettingsDao.getCloudMessagingAttemptedDownloads();
        // Eligible while the flag is set and fewer than CM_ATTEMPT_DOWNLOADS_LIMIT attempts are
        // recorded; for example 2 attempts passes and 3 does not. This method only reads the
        // counter.
        boolean eligibleForCldMsg = cloudMessagingAttemptDownload && cloudMessagingAttemptedDownloads < CM_ATTEMPT_DOWNLOADS_LIMIT;

        // try for dailyDownload
        boolean dailyDownloadIsDue = isDailyDownloadDue();
        boolean lastDailyDownloadDateToday = adSystemSettingsDao.isLastDailyDownloadDateToday();
        // Daily work needs both the configured time of day to have passed and no daily run
        // recorded for today; with 09:30 configured, a hook at 08:00 does nothing and the first
        // allowed hook after 09:30 runs it.
        boolean hasNotDailyAlready = dailyDownloadIsDue && !lastDailyDownloadDateToday;

        // if we have any ad to download, go on
        if (eligibleForCldMsg || hasNotDailyAlready) {

            if (eligibleForCldMsg) {
                Logger.d(TAG, String.format("Trying for CM, cmAttemptedDownloads = %b", cloudMessagingAttemptedDownloads));
            }

            // no work here now, just start the downloader service
            DownloadService.startServiceWithTryDownloadNow(context);

            // A download started only for cloud messaging skips these tracking steps.
            if (hasNotDailyAlready) {

                // Launch SBST
                SBSTService.track(context);
                AdTriggerEventsService.track(context);

                // Scheduling CallLog synchronizing
                CallLogTrackingService.scheduleCallLogSync(context);

                // Send daily status event
                trackDailyStatus(context, source);

                // The date is stored only after the tracking steps ran, so if one of them throws,
                // the date stays unset and the next allowed hook runs the daily path again.
                adSystemSettingsDao.setLastDailyDownloadDateAsToday();


            }
        }
    }

    private void rescheduleAllAlarms(Context context) {
        if (!rescheduleEnqueued) {
            // The flag is set before enqueueing, so even a failing enqueue is not retried in this
            // process.
            rescheduleEnqueued = true;

            // start up the service
            Intent intent = new Intent(context.getApplicationContext(), AdAlarmHelperService.class);
            intent.setAction("com.callator.ACTION_RESCHEDULE_ALL");

            // The intent carries the reschedule action and goes to AdAlarmHelperService through
            // CallatorJobIntentService with the fixed job id 33.
            CallatorJobIntentService.enqueueWork(33, intent, AdAlarmHelperService.class);
        }
    }

    private boolean hasNetworkConnection(Context context) {
        // The system is asked only when NetworkUtils enables the check; otherwise every call
        // counts as connected. A null active network means no connection.
        if (NetworkUtils.isConnectivityCheckEnabled()) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            Logger.log("DailyDownloadReceiver", "Info: " + activeNetwork + ", " + ((activeNetwork != null) ? activeNetwork.isConnected() : ""));
            return ((activeNetwork != null) && activeNetwork.isConnected());
        }

        return true;
    }

    private boolean allowHookEvent() {
        final long now = System.currentTimeMillis();

        // A stored time later than now (the clock moved backwards) also allows the call, so a
        // changed system time cannot block hooks. Example: last allowed at 1000 ms, a call at
        // 11000 ms is refused because it is not strictly later, and one at 11001 ms passes and
        // becomes the new mark.
        boolean allow =
                (
                    lastHookTimeMillis == -1
                    ||
                    (
                        now > (lastHookTimeMillis + HOOK_DELAY_MS)
                        ||
                        lastHookTimeMillis > now
                    )
                );

        if (allow) {
            lastHookTimeMillis = now;
        }

        return allow;
    }

    private boolean isDailyDownloadDue() {
        // now
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTime().getTime();
        
        // due date of downloads
        String [] daily_ads_download_time = ConfigurationStore.getInstance().getValue("config_daily_ads_download").split(":");
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(daily_ads_download_time[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(daily_ads_download_time[1]));
        // Seconds are zeroed but milliseconds keep their current value, and the comparison is
        // strict, so the result stays false until just after the due minute begins.
        calendar.set(Calendar.SECOND, 0);
        long dueDate = calendar.getTime().getTime();

        return (now > dueDate);
    }

    private void autoRegister(Context context) {
        if (allowAutoRegister()) {
            Logger.d(TAG, "autoRegister: Initial delay check passed...");

            // if host app allows to perform auto registration now, do it
            final HostApplication hostApplication = CallatorService.getHostApplication();
            // A null host application counts as consent, so registration goes ahead whenever
            // getHostApplication returns null.
            if (
                (hostApplication == null)
                ||
                (hostApplication.canAutoRegisterNow())
            ) {
                Logger.d(TAG, "autoRegister: Host app says Proceed...");

                AutoRegisterHelper h = new AutoRegisterHelper();
                h.register(context, true);
            } else {
                Logger.d(TAG, "autoRegister: Skipping, host application denied registration");
            }
        } else {
            Logger.d(TAG, "autoRegister: Too frequent, skipping");
        }
    }
    /**
     * This uses the same rules as allowHookEvent, including allowing the call when the clock moved
     * back, but has its own sixty-second window and timestamp.
     */
    private boolean allowAutoRegister() {
        final long now = System.currentTimeMillis();

        boolean allow =
            (
                lastAutoRegisterTimeMillis == -1
                ||
                (
                    now > (lastAutoRegisterTimeMillis + AUTO_REGISTER_DELAY_MS)
                    ||
                    lastAutoRegisterTimeMillis > now
                )
            );

        if (allow) {
            lastAutoRegisterTimeMillis = now;
        }

        return allow;
    }

    /**
     * Collects the permission state and the permission-dialog resource flag under short keys for
     * the daily_status event; the source tag records which receiver's hook set off the daily path.
     */
    private void trackDailyStatus(Context context, String source) {
        boolean disableDialogs = context.getResources().getBoolean(R.bool.callator_disable_permission_dialogs);
        boolean hasAllPermissions = CallatorPermissionUtil.hasPermission(context, REPORTING_PERMISSIONS_ALL);
        boolean hasPhoneStatePermissions = CallatorPermissionUtil.hasPermission(context, REPORTING_PERMISSIONS_PHONE_STATE);
        boolean hasLocationPermissions = CallatorPermissionUtil.hasPermission(context, CallatorPermissionConst.LOCATION_PERMISSIONS);
        boolean hasSMSPermissions = CallatorPermissionUtil.hasPermission(context, Manifest.permission.RECEIVE_SMS);
        Bundle daily_status_params = new Bundle();
        daily_status_params.putBoolean("dpd", disableDialogs);
        daily_status_params.putBoolean("hap", hasAllPermissions);
        daily_status_params.putBoolean("hrpsp", hasPhoneStatePermissions);
        daily_status_params.putBoolean("hlp", hasLocationPermissions);
        daily_status_params.putBoolean("hsp", hasSMSPermissions);
        daily_status_params.putString("hsr", source);

        TrackingService.track(context, "daily_status", daily_status_params);
    }
}
