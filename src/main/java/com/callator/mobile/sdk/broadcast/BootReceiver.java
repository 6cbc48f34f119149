package com.callator.mobile.sdk.broadcast;

import android.content.Context;
import android.content.Intent;

import com.callator.mobile.sdk.service.ad.ShowAdService;

/** The device has started: an ad with the reboot trigger. */
public class BootReceiver extends CallatorBroadcastReceiver {

    @Override
    protected void onReceiveImpl(Context context, Intent intent) {
        // Other actions are ignored. The hook is handled before the reboot ad is asked for.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new ReceiverHelper().handleHookEvent(context, ReceiverHelper.HOOK_SOURCE_BOOT_RECEIVER, null);
            ShowAdService.showAdAfterRebootEvent(context);
        }
    }
}
