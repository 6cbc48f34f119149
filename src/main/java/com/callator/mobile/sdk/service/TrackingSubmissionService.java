/*
 * Hosts TrackingSubmissionLogic in a started, unbound Service. Each start command asks the logic
 * to begin processing if needed, and the logic stops the service through the listener when it is
 * done.
 */
package com.callator.mobile.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service for submitting tracking events
 */
public class TrackingSubmissionService extends Service implements AbstractServerRequestLogic.ServerRequestLogicListener{

    private TrackingSubmissionLogic logic;

    public TrackingSubmissionService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logic = new TrackingSubmissionLogic(getApplicationContext(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logic.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logic.startProcessingIfNecessary();
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return Service.START_STICKY;
    }

    @Override
    public void stopSelf(boolean b) {
        // The flag is ignored, so every stop request from the logic stops the service.
        stopSelf();
    }

    @Override
    public boolean supportsLongTermRetry() {
        return true;
    }

}
