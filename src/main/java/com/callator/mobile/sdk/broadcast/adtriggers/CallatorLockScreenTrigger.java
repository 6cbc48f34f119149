package com.callator.mobile.sdk.broadcast.adtriggers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.callator.mobile.sdk.AccountStatus;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.broadcast.CallatorBroadcastReceiver;
import com.callator.mobile.sdk.broadcast.ReceiverHelper;
import com.callator.mobile.sdk.service.ad.ShowAdService;
import com.callator.mobile.utils.log.Logger;

/**
 * On screen off, stops the background jobs and then, for an ACTIVE account only, asks for a
 * lock-screen ad.
 */
public class CallatorLockScreenTrigger extends CallatorBroadcastReceiver {

    public static final String TAG = "CallatorLockScreenTrigger";

    @Override
    public void onReceiveImpl(Context context, Intent intent) {
        // The action must not be null here, because equals is called on it.
        if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            new ReceiverHelper().handleHookEvent(context, "lkr", null);

            // Jobs are stopped before the account check, so they stop even when the account is not
            // ACTIVE.
            shutDownJobs(context);

            if (!CallatorService.getStatus(context).getAccountStatus().equals(AccountStatus.ACTIVE)) {
                Logger.log(TAG, "Account is not ACTIVE. Skipping event.");
                return;
            }

            ShowAdService.showAdAfterLockScreenEvent(context);
        }
    }

    // on Android 8.0 and above, asks the running jobs to stop when the screen goes off
    private void shutDownJobs(Context context) {
        boolean isAndroidOExists = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;
        if (isAndroidOExists) {
            Logger.d(TAG, "Shutting jobs down on screen off event");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            sendJobAction(localBroadcastManager, "job.action.sa");
            sendJobAction(localBroadcastManager, "job.action.sb");
        }
    }

    /**
     * Each stop request is a local broadcast carrying the "stoth" extra set to true.
     */
    private void sendJobAction(LocalBroadcastManager lbm, String action) {
        Intent intent = new Intent(action);
        intent.putExtra("stoth", true);
        lbm.sendBroadcast(intent);
    }
}
