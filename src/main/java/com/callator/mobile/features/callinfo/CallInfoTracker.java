package com.callator.mobile.features.callinfo;

import android.os.SystemClock;

/** Follows the current call from its start to its end. */
public class CallInfoTracker {

    /**
     * One call at a time. A new start replaces any call that has not finished.
     */
    private CallInfo callInfo;

    public void startOutgoingCall(String number, String operatorName) {
        // elapsedRealtime keeps counting in deep sleep and does not jump when the wall clock is
        // changed, so durations stay right.
        callInfo = new CallInfo(CallDirection.OUTGOING, number, operatorName, SystemClock.elapsedRealtime());
    }

    public void startIncomingCall(String number, String operatorName) {
        callInfo = new CallInfo(CallDirection.INCOMING, number, operatorName, SystemClock.elapsedRealtime());
    }

    public void finishOutgoingCall(String number, String operatorName) {
        finish(CallDirection.OUTGOING, number, operatorName);
    }

    public void finishIncomingCall(String number, String operatorName) {
        finish(CallDirection.INCOMING, number, operatorName);
    }

    private void finish(CallDirection direction, String number, String operatorName) {
        // A start of the other direction counts as unseen, so the duration comes out near zero. It
        // is not the time since that unrelated start.
        if (callInfo == null || callInfo.getCallDirection() != direction) {
            // the start went unseen: the call counts from now
            callInfo = new CallInfo(direction, number, operatorName, SystemClock.elapsedRealtime());
        }
        // The number and operator are not compared: a matching start keeps its own. Finishing
        // twice moves the end to the later time.
        callInfo.finish(SystemClock.elapsedRealtime());
    }

    public CallInfo getCallInfo() {
        // Null before the first call.
        return callInfo;
    }
}
