package com.callator.mobile.sdk.broadcast;

/** The SDK's trigger receivers: a {@link WakefulCallatorBroadcastReceiver}. */
public abstract class CallatorBroadcastReceiver extends WakefulCallatorBroadcastReceiver {
}
