package com.callator.mobile.sdk.broadcast.adtriggers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.callator.mobile.dao.AdEventLogger;
import com.callator.mobile.model.ad.trigger.events.AdTriggerEvent;
import com.callator.mobile.model.ad.trigger.events.AdTriggerEventType;
import com.callator.mobile.sdk.broadcast.CallatorBroadcastReceiver;
import com.callator.mobile.sdk.broadcast.ReceiverHelper;
import com.callator.mobile.sdk.dao.AdSystemSettingsDao;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.service.ad.ShowAdService;
import com.callator.mobile.utils.log.Logger;

/**
 * Counts airplane-mode switch-ons and asks for an ad when the count reaches a multiple of the
 * configured trigger interval.
 */
public class AirplaneModeChangedAdTrigger extends CallatorBroadcastReceiver {

    private final String tag = "AirplaneModeChangedAdTrigger";

    @SuppressWarnings("deprecation")
    private static boolean isAirplaneModeOn(Context context) {
        boolean result;
        // Below API 17 the flag lives in Settings.System; from API 17 on it is read from
        // Settings.Global. A missing value reads as 0, meaning off.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            result = Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            result = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
        return result;
    }

    @Override
    public void onReceiveImpl(Context context, Intent intent) {
        // The hook event is reported for every broadcast, before the action and state checks
        // below.
        new ReceiverHelper().handleHookEvent(context, "amr", null);

        if (!Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
            return;
        }

        // Only switching airplane mode on counts; switching it off returns without logging or
        // counting.
        if (!isAirplaneModeOn(context)) {
            return;
        }
        
        AdSystemSettingsDao dao = new AdSystemSettingsDao(context);

        // report airplane mode change event to AdEventLog
        AdEventLogger adLogger = new AdEventLogger(context);
        adLogger.addEvent(new AdTriggerEvent(AdTriggerEventType.AIRPLANE_ON));

        try {
            // The counter is incremented before the modulo test, so with an interval of 3 the ad
            // fires on the 3rd, 6th, 9th switch-on.
            int numberOfAirplaneEvents = dao.incrementAndGetNumberOfAirplaneEvents();
            int airplaneEventsToTriggerAd = dao.getNumberOfAirplaneEventsToTriggerAd();

            Logger.d(tag, String.format("Airplane mode entered %s times.", numberOfAirplaneEvents));

            // An interval of 0 would throw ArithmeticException here, which the SettingsException
            // handler does not catch.
            if (numberOfAirplaneEvents % airplaneEventsToTriggerAd == 0) {
                Logger.d(tag, "Showing the ad now with airplane trigger");
                ShowAdService.showAdAfterAirplainEvent(context);
            }
        } catch (SettingsException e) {
            // nothing to do
        }
    }

}
