package com.callator.mobile.utils.device;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/** Whether the user can see the screen now: it is on and not locked. */
public final class DeviceLockChecker {

    public static final DeviceLockChecker INSTANCE = new DeviceLockChecker();

    private DeviceLockChecker() {
    }

    public boolean isInteractive(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Both must hold: a screen that is on but showing the lock screen counts as not
        // interactive.
        return power.isInteractive() && !keyguard.isKeyguardLocked();
    }
}
