/*
 * Reacts to device unlock by first passing the event to ReceiverHelper for periodic SDK work. When
 * the user is judged present and the account is ACTIVE, it then logs an unlock trigger event and
 * asks ShowAdService to show an ad. Presence comes from the keyguard state, except on devices
 * without a screen lock, where the screen's interactive state decides.
 */
package com.callator.mobile.sdk.broadcast;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.callator.mobile.dao.AdEventLogger;
import com.callator.mobile.model.ad.trigger.events.AdTriggerEvent;
import com.callator.mobile.model.ad.trigger.events.AdTriggerEventType;
import com.callator.mobile.sdk.AccountStatus;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.service.ad.ShowAdService;
import com.callator.mobile.utils.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * UnlockReceiver
 * A receiver which reacts on device unlock
 */
public class UnlockReceiver extends CallatorBroadcastReceiver {

    private static final String TAG = UnlockReceiver.class.getSimpleName();

    /**
     * On API 23 and later, a device that is not secure counts as having its lock disabled. Older
     * versions call the internal LockPatternUtils by reflection; an InvocationTargetException is
     * read as no lock, and any other failure returns false, so presence then falls back to the
     * keyguard check.
     */
    private boolean isScreenLockDisabled(Context context) {

        if (Build.VERSION.SDK_INT>=23) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            return !keyguardManager.isDeviceSecure();
        } else {

            try {
                Class<?> lockPatternUtilsClass = Class.forName("com.android.internal.widget.LockPatternUtils");

                // Create a new instance of lock pattern utils, so we can access device security state on older Android versions
                Object lockPatternUtils = lockPatternUtilsClass.getConstructor(Context.class).newInstance(context);

                // Retrieve isLockScreenDisabled from compatible class
                Method isLockScreenDisabled = lockPatternUtilsClass.getMethod("isLockScreenDisabled");

                boolean result;

                try {
                    result = Boolean.valueOf(String.valueOf(isLockScreenDisabled.invoke(lockPatternUtils)));

                } catch (InvocationTargetException e) {
                    Logger.d(TAG, "Expected exception with screen lock type equals 'None': " + e);

                    // the invocation fails when the screen lock type is 'None'
                    result = true;
                }

                return result;

            } catch (Exception e) {
                Logger.d(TAG, "Error detecting whether screen lock is disabled: " + e);
                e.printStackTrace();

                // when exception, do not suppress ad
                return false;
            }
        }
    }

    public boolean isUserAbsent(Context context) {

        KeyguardManager keyguard = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        final boolean inKeyguard = keyguard.inKeyguardRestrictedInputMode();

        // better to end here already on devices older than L
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return inKeyguard;
        }

        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        // without a screen lock, rely on the interactive state instead
        if (isScreenLockDisabled(context)) {
            if (Build.VERSION.SDK_INT<17) {
                Logger.d(TAG, "No screen lock on android 3.0 - 4.1: User-presence will not be detected! Please switch to 'Swipe'");
            }
            // Without a lock the keyguard may never show, so a screen that is not interactive is
            // taken to mean the user is away.
            return !powerManager.isInteractive();
        }

        return inKeyguard;
    }

    @Override
    public void onReceiveImpl(Context context, Intent intent) {

        // The hook runs before the presence and account checks, so periodic SDK work happens on
        // every unlock broadcast that reaches this method.
        final ReceiverHelper receiverHelper = new ReceiverHelper();
        receiverHelper.handleHookEvent(context, ReceiverHelper.HOOK_SOURCE_UNLOCK_RECEIVER, null);

        // when keyguard is locked, skip it
        if (isUserAbsent(context)) return;

        // Ads are shown only for an ACTIVE account; other account states still got the hook
        // processing above.
        if (!CallatorService.getStatus(context).getAccountStatus().equals(AccountStatus.ACTIVE)) {
            Logger.log(TAG, "Account is not ACTIVE. Skipping event.");
            return;
        }

        // The trigger event is logged before the ad request, so it is recorded whatever
        // ShowAdService then does.
        AdEventLogger adEventLogger = new AdEventLogger(context);
        adEventLogger.addEvent(new AdTriggerEvent(AdTriggerEventType.UNLOCK));

        Logger.d(TAG, "Showing the ad now with unlock trigger");
        ShowAdService.showAdAfterUnlockEvent(context);
    }
}
