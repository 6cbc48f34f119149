package com.callator.mobile.features.callinfo;

/** Receives the start and end of calls. */
public interface CallStateCallback {
    void onOutgoingCallStarted(String number);

    void onOutgoingCallFinished(String number);

    void onIncomingCallStarted(String number);

    void onIncomingCallFinished(String number);
}
