package com.callator.mobile.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.callator.mobile.sdk.service.AdAlarmHelperService;
import com.callator.mobile.service.CallatorJobIntentService;

/** An ad's alarm went off: AdAlarmHelperService (a job, which an alarm can't start itself) handles it. */
public class AdAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The received intent is copied and pointed at AdAlarmHelperService, so its action and
        // extras reach the job. 33 goes with it as the job id.
        CallatorJobIntentService.enqueueWork(33, new Intent(intent).setClass(context, AdAlarmHelperService.class),
                AdAlarmHelperService.class);
    }
}
