package com.callator.mobile.sdk.broadcast;

import android.content.Context;
import android.content.Intent;

import com.callator.mobile.sdk.dao.CallsSettingsDao;
import com.callator.mobile.sdk.exception.SettingsException;

/** Keeps the number being dialled, which the call state listener reports when the call ends. */
public class OutgoingCallReceiver extends CallatorBroadcastReceiver {

    @Override
    protected void onReceiveImpl(Context context, Intent intent) {
        // The hook is handled first, so it runs even when the number can't be stored.
        new ReceiverHelper().handleHookEvent(context, ReceiverHelper.HOOK_SOURCE_OUTGOING_CALL_RECEIVER, null);
        try {
            // The number is stored as the intent gives it and may be null. It is overwritten on
            // every outgoing call.
            new CallsSettingsDao(context).setLastNumber(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        } catch (SettingsException e) {
            // the call then ends without its number
        }
    }
}
