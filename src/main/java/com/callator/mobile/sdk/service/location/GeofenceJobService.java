package com.callator.mobile.sdk.service.location;

import android.content.Intent;

import com.callator.mobile.sdk.service.CallatorJobService;

/**
 * A job service that hands geofence intents over to {@link GeofenceProcessor}.
 */
public class GeofenceJobService extends CallatorJobService {

    private GeofenceProcessor processor;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance in onCreate, so onHandleJob must not run before
        // onCreate or it will dereference a null processor.
        processor = new GeofenceProcessor();
    }

    /**
     * Actual work is done by {@link GeofenceProcessor}.
     *
     * @param intent the job's intent
     * @see CallatorJobService#onHandleJob(Intent)
     */
    @Override
    public void onHandleJob(Intent intent) {
        processor.handleIntent(intent);
    }
}
