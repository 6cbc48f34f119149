package com.callator.mobile.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.callator.mobile.model.Ad;
import com.callator.mobile.model.DayPart;
import com.callator.mobile.model.ad.trigger.AdTriggerType;
import com.callator.mobile.sdk.GeofenceHelper;
import com.callator.mobile.sdk.activity.AdActivity;
import com.callator.mobile.sdk.broadcast.AdAlarmReceiver;
import com.callator.mobile.sdk.service.AdReminderHelperService;
import com.callator.mobile.sdk.service.ad.AdTriggerContext;
import com.callator.mobile.sdk.utils.PackageManagerHelper;
import com.callator.mobile.utils.TriggerContextCodec;
import com.callator.mobile.utils.log.Logger;
import com.callator.mobile.utils.ui.NotificationUiHelper;
import com.callator.sdk.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Shows ads that come at a time rather than on an event: time-of-day ads (trigger 17, an alarm at
 * the start of the ad's first day part), geofence ads, and reminders of ads the user postponed.
 * An ad is shown as a screen where the app may draw over others, else as a notification.
 */
public final class AdDisplayHelper {

    private static final String TAG = "AdDisplayHelper";
    /**
     * Application context set by init; the methods that build intents, read settings or reach the
     * alarm service dereference it, so calling them before init fails.
     */
    private static Context context;

    private AdDisplayHelper() {
    }

    public static void init(Context context) {
        AdDisplayHelper.context = context.getApplicationContext();
    }

    /**
     * Request code 0 is shared by every campaign; the data URI is what keeps the PendingIntents
     * apart, and FLAG_UPDATE_CURRENT makes a second call for the same campaign reuse the first
     * one.
     */
    private static PendingIntent alarmIntent(long campaignId) {
        Intent intent = new Intent(context, AdAlarmReceiver.class)
                .setAction(context.getPackageName() + ".callator.ACTION_GEOFENCE")
                .setData(Uri.parse("callator://campaign/" + campaignId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static AlarmManager alarms() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static boolean isTimeOfDayAd(Ad ad) {
        for (AdTriggerType t : ad.getAdTriggerTypes()) {
            if (t.getValue() == AdTriggerType.VALUE_TIME_OF_DAY) {
                return true;
            }
        }
        return false;
    }

    /** The start of the ad's first day part on the given day (0 today, 1 tomorrow). */
    private static long alarmTime(Ad ad, int dayOffset) {
        // Takes the earliest start over all day parts; with no day parts the start stays 0, which
        // is midnight.
        int minute = ad.getDayParts().isEmpty() ? 0 : ad.getDayParts().get(0).getStart();
        for (DayPart part : ad.getDayParts()) {
            minute = Math.min(minute, part.getStart());
        }
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        // The start is set as minutes past midnight, and Calendar's lenient fields carry it into
        // hours: a day part starting at 600 gives 10:00.
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Adding the day after the fields are set keeps the time of day, so dayOffset 1 gives the
        // same start tomorrow.
        c.add(Calendar.DAY_OF_YEAR, dayOffset);
        return c.getTimeInMillis();
    }

    public static void onAdSaved(Ad ad) {
        if (isTimeOfDayAd(ad) && ad.getCampaignId() != null) {
            long at = alarmTime(ad, 0);
            // If today's start has passed, for example it is 11:00 and the start is 10:00, the
            // alarm goes to 10:00 tomorrow; set replaces any alarm that has the same
            // PendingIntent.
            alarms().set(AlarmManager.RTC_WAKEUP, at < System.currentTimeMillis() ? alarmTime(ad, 1) : at,
                    alarmIntent(ad.getCampaignId()));
        }
    }

    public static void onAdsChanged() {
        // Re-adds alarms for the ads AdService returns now; alarms of ads it no longer returns are
        // not cancelled by this call.
        rescheduleAlarms();
        GeofenceHelper.setGeofences(context);
    }

    public static void reset() {
        resetAlarms();
    }

    public static void resetAlarms() {
        // Walks the unfiltered ads so that alarms of ads the filtered list hides are cancelled
        // too.
        for (Ad ad : new AdService(context).getUnfilteredAds()) {
            if (ad.getCampaignId() != null) {
                cancelAlarm(ad.getCampaignId());
            }
        }
    }

    public static void rescheduleAlarms() {
        for (Ad ad : new AdService(context).getAdsOrEmpty()) {
            onAdSaved(ad);
        }
    }

    public static void cancelAlarm(long campaignId) {
        alarms().cancel(alarmIntent(campaignId));
    }

    public static void rescheduleForTomorrow(Ad ad, boolean unused) {
        // Overwrites this campaign's pending alarm with tomorrow's first day-part start.
        alarms().set(AlarmManager.RTC_WAKEUP, alarmTime(ad, 1), alarmIntent(ad.getCampaignId()));
    }

    public static boolean isAdValid(Ad ad) {
        return ad.getAdEnd() == null || ad.getAdEnd().after(new Date());
    }

    public static boolean isValidTomorrow(Ad ad) {
        // Counts as valid tomorrow only if the ad ends after tomorrow's first day-part start; an
        // ad with no end always counts.
        return ad.getAdEnd() == null || ad.getAdEnd().getTime() > alarmTime(ad, 1);
    }

    public static boolean isAdDisplayable(Ad ad) {
        return isAdValid(ad);
    }

    /** Whether the app may draw over other apps, so that an ad may show as a screen. */
    public static boolean isOverlayCheckEnabled() {
        return Settings.canDrawOverlays(context);
    }

    public static boolean isEocAllowed() {
        return isOverlayCheckEnabled();
    }

    /** Shows the time-of-day ad whose alarm went off. */
    public static void setAlarm(long campaignId, AdService adService, Ad ad, boolean overlayAllowed, AdTriggerContext triggerContext) {
        showAd(campaignId, adService, ad, overlayAllowed, triggerContext);
    }

    public static void showAd(Long campaignId, AdService adService, Ad ad, boolean overlayAllowed, AdTriggerContext triggerContext) {
        Logger.d(TAG, "showAd " + campaignId);
        // A full screen needs both the draw-over right and a fully interactive device; in every
        // other case the ad goes out as a notification.
        if (overlayAllowed && AdService.isDeviceFullyInteractive(context)) {
            AdActivity.showAdActivity(context, ad.getId(), adService.getAdCategory(ad), ad.getDisplayFormat(),
                    triggerContext, ad.getOverlaySize(), ad.getRatio());
        } else {
            try {
                NotificationUiHelper.postNotification(context, ad, triggerContext,
                        NotificationUiHelper.NotificationSource.TIME_OF_DAY_SCREEN_OFF);
            } catch (PackageManagerHelper.ApplicationInfoNotAvailableException e) {
                // A notification that cannot be built is logged and dropped, so the ad is not
                // shown at all.
                Logger.logException(e);
            }
        }
    }

    /** Reminds the user of the ad after callator_delay_since_last_reminder seconds. */
    public static void scheduleReminder(Ad ad, AdTriggerContext triggerContext) {
        Intent intent = new Intent(context, AdReminderHelperService.class)
                .setAction(context.getPackageName() + ".callator.ACTION_AD_REMINDER")
                .setData(Uri.parse("callator://campaign/" + ad.getCampaignId()));
        if (triggerContext != null) {
            // The trigger context travels in the intent, encoded by TriggerContextCodec, so the
            // reminder service can rebuild it.
            intent.putExtra("AD_TRIGGER_CONTEXT", TriggerContextCodec.encode(triggerContext));
        }
        // The resource holds seconds; multiplying by 1000L keeps the product a long.
        long delay = context.getResources().getInteger(R.integer.callator_delay_since_last_reminder) * 1000L;
        // A later reminder for the same campaign builds an equal PendingIntent, so
        // FLAG_UPDATE_CURRENT rewrites its extras and the new alarm replaces the old one.
        alarms().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay,
                PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
}
