/*
 * Base class for wakeful receivers whose final onReceive drops the broadcast when the SDK is
 * disabled, when ListenerGuard blocks this receiver's simple class name, or when AppUtils says to
 * skip processing; otherwise it hands the broadcast to onReceiveImpl.
 */
package com.callator.mobile.sdk.broadcast;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.callator.mobile.dao.guard.ListenerGuard;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.utils.AppUtils;
import com.callator.mobile.utils.log.Logger;

public abstract class WakefulCallatorBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!CallatorService.isEnabled()) {
            // do nothing if Callator is disabled
            return;
        }

        Logger.d(getClass().getSimpleName(), "onReceive");

        if (ListenerGuard.isBlocked(context.getApplicationContext(), getClass().getSimpleName())) return;;

        if (AppUtils.shouldSkipProcessing()) return;

        onReceiveImpl(context, intent);
    }

    /**
     * Subclasses put their work here; it runs only after all three gates have passed.
     */
    protected abstract void onReceiveImpl(Context context, Intent intent);
}
