package com.callator.mobile.sdk.broadcast.adtriggers;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.callator.mobile.dao.AdEventLogger;
import com.callator.mobile.model.ad.trigger.events.AdTriggerEvent;
import com.callator.mobile.model.ad.trigger.events.AdTriggerEventType;
import com.callator.mobile.sdk.broadcast.CallatorBroadcastReceiver;
import com.callator.mobile.sdk.broadcast.ReceiverHelper;
import com.callator.mobile.sdk.dao.AdSystemSettingsDao;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.service.ad.ShowAdService;
import com.callator.mobile.utils.device.DeviceLockChecker;
import com.callator.mobile.utils.log.Logger;

/**
 * Counts charger disconnects while the screen is interactive and unlocked, and asks for an ad on
 * every Nth count.
 */
public class PowerConnectionAdTrigger extends CallatorBroadcastReceiver {

    private final String tag = "PowerConnectionAdTrigger";

    private static final long BOOT_DELAY_MS = 60 * 1000;

    /**
     * Check intent and show ad if there have been specific number of power disconnection events.
     */
    @Override
    public void onReceiveImpl(Context cntx, Intent intent) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Events in the first minute after boot (for example 59,999 ms) are dropped before any
        // logging or counting.
        if (elapsedRealtime < BOOT_DELAY_MS) {
            Logger.d(tag, "Ignoring event as it is too close to boot");
            return;
        }

        new ReceiverHelper().handleHookEvent(cntx, "chr", null);

        DeviceLockChecker devLockChecker = DeviceLockChecker.INSTANCE;

        boolean screenIsOn = devLockChecker.isInteractive(cntx);
        // Charger changes while the screen is off or the keyguard is up are not logged or counted.
        if(!screenIsOn) {
            Logger.d(tag, "Ignoring event as the screen is not in an interactive state");
            return;
        }

        KeyguardManager km = (KeyguardManager) cntx.getSystemService(Context.KEYGUARD_SERVICE);
        boolean kmLocked = km.inKeyguardRestrictedInputMode();
        if (kmLocked) {
            Logger.d(tag, "Ignoring event as the keyguard is running");
            return;
        }

        final AdSystemSettingsDao dao = new AdSystemSettingsDao(cntx);

        // report power charger change event to AdEventLog
        final AdEventLogger adLogger = new AdEventLogger(cntx);

        // Only a disconnect is logged and counted, even though the event type and log text name
        // both connect and disconnect.
        if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            adLogger.addEvent(new AdTriggerEvent(AdTriggerEventType.POWER_CONNECTED_DISCONNECTED)); // disconnect event
            try {
                int numberOfChargerEvents = dao.incrementAndGetNumberOfChargerEvents();
                int chargerEventsToTriggerAd = dao.getNumberOfChargerEventsToTriggerAd();

                Logger.d(tag, String.format("Power charger connected/disconnected %s times.", numberOfChargerEvents));

                // With an interval of 4, counts 4, 8, 12 trigger. An interval of 0 throws
                // ArithmeticException, which is not caught here.
                boolean triggered = (numberOfChargerEvents % chargerEventsToTriggerAd) == 0;
                if (triggered) {
                    Logger.d(tag, "Showing the ad now with charger trigger");
                    ShowAdService.showAdAfterPowerChargerEvent(cntx);
                }
            } catch (SettingsException e) {
                // nothing to do
            }
        }
    }

}
