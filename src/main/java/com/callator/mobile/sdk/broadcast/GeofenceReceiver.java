package com.callator.mobile.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.callator.mobile.sdk.service.location.GeofenceProcessor;

/** Receives the geofence transitions that Play services reports, and hands them on. */
public class GeofenceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A new processor for each broadcast, so this receiver keeps nothing between transitions.
        new GeofenceProcessor().handleIntent(intent);
    }
}
