/*
 * Turns Android's idle, ringing and offhook call states into outgoing and incoming start and
 * finish callbacks that subclasses implement. It does this by comparing each new state with the
 * last one seen. Outgoing numbers come from CallsSettingsDao. Incoming numbers come from the
 * ringing event, falling back to the stored last incoming number when that is empty. The
 * outgoingCallInProgress flag links a start to its matching finish.
 */
package com.callator.mobile.sdk.service.ad;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.callator.mobile.dao.guard.ListenerGuard;
import com.callator.mobile.features.callinfo.CallStateCallback;
import com.callator.mobile.sdk.dao.CallsSettingsDao;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.utils.log.Logger;

public abstract class PhoneCallStateListener extends PhoneStateListener implements
        CallStateCallback {

    protected static final String TAG = "EocPhoneStateListener";

    private final Context appContext;
    private final CallsSettingsDao callsSettings;

    /**
     * Starting idle means the first offhook without a ring is treated as an outgoing call start.
     */
    private int lastCallState = TelephonyManager.CALL_STATE_IDLE; // default
    /**
     * Set true on idle to offhook and false on ringing to offhook. Offhook to idle reads it to
     * choose which finish callback fires.
     */
    private boolean outgoingCallInProgress = false;
    /**
     * Captured on idle to ringing. When empty, the incoming callbacks use
     * callsSettings.getLastIncomingNumber instead.
     */
    private String lastIncomingNumber = null;

    /**
     * @param context Not NULL.
     */
    public PhoneCallStateListener(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        this.appContext = context.getApplicationContext();

        this.callsSettings = new CallsSettingsDao(context);
    }

    @Override
    public void onCallStateChanged(int callState, String incomingNumber) {

        // Returns before lastCallState is updated, so a blocked event does not advance the state
        // machine.
        if (ListenerGuard.isBlocked(appContext.getApplicationContext(), TAG)) {
            return;
        }

        super.onCallStateChanged(callState, incomingNumber);

        Logger.info(
                TAG,
                String.format("Previous state: %s, Current state: %s, Incoming Number: %s ",
                        lastCallState,
                        callState, incomingNumber));

        // A repeated state is not a transition and fires no callback.
        if (callState == lastCallState) {
            return;
        }

        try {

            // Ringing to idle, a call never answered, fires no callback; only lastCallState
            // changes.
            switch (lastCallState) {

                case TelephonyManager.CALL_STATE_IDLE:

                    if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {

                        outgoingCallInProgress = true;

                        // Outgoing call is starting
                        onOutgoingCallStarted(callsSettings.getLastNumber());

                    } else if (callState == TelephonyManager.CALL_STATE_RINGING) {

                        if (incomingNumber == null) {
                            Logger.info(TAG,
                                    "WARNING!! Current phone number is null");
                        }

                        lastIncomingNumber = incomingNumber;

                    }

                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:

                    if (callState == TelephonyManager.CALL_STATE_IDLE) {

                        // The daily count goes up for both directions, before the finish callback
                        // runs.
                        callsSettings.incrementPhoneCallDailyCount();

                        if (outgoingCallInProgress) {
                            // Outgoing call is ending
                            onOutgoingCallFinished(callsSettings.getLastNumber());
                        } else {
                            // Incoming call is ending
                            onIncomingCallFinished(TextUtils.isEmpty(lastIncomingNumber) ? callsSettings
                                    .getLastIncomingNumber() : lastIncomingNumber);
                        }
                    }

                    break;

                case TelephonyManager.CALL_STATE_RINGING:

                    if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {

                        // Incoming call is starting
                        outgoingCallInProgress = false;

                        onIncomingCallStarted(TextUtils.isEmpty(lastIncomingNumber) ? callsSettings
                                .getLastIncomingNumber() : lastIncomingNumber);
                    }
                    break;
            }

        } catch (SettingsException e) {
            // ignored
        }

        // Reached even after a swallowed SettingsException, so the state still advances when the
        // number lookup failed.
        lastCallState = callState;
    }

}
