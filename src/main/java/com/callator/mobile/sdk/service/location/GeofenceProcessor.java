package com.callator.mobile.sdk.service.location;

import android.content.Context;
import android.content.Intent;

import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.service.CallatorJobIntentService;

/** Has {@link GeofenceService} handle a geofence transition (extra "gintent"). */
public class GeofenceProcessor {

    /**
     * Every geofence transition is enqueued under this one job id.
     */
    static final int JOB_GEOFENCE = 41;

    /**
     * The transition intent travels whole as the extra "gintent", which is the key GeofenceService
     * reads it under.
     */
    public void handleIntent(Intent geofenceIntent) {
        Context context = CallatorService.getApplicationContext();
        CallatorJobIntentService.enqueueWork(JOB_GEOFENCE,
                new Intent(context, GeofenceService.class).putExtra("gintent", geofenceIntent), GeofenceService.class);
    }
}
