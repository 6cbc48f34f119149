/*
 * Runs the same survey submission logic as a started Service. Each start command triggers
 * processing, and a stopSelf from the logic stops the service. START_STICKY lets the system
 * restart it after killing it.
 */
package com.callator.mobile.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SurveySubmissionService extends Service implements AbstractServerRequestLogic.ServerRequestLogicListener {

    private SurveySubmissionLogic logic;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Processing starts on every start command. Whether a run is already going is left to the
        // logic.
        logic.startProcessingIfNecessary();
        return START_STICKY;
    }

    @Override
    public void stopSelf(boolean retry) {
        // The retry flag is ignored here, and the service stops either way.
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logic = new SurveySubmissionLogic(getApplicationContext(), this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean supportsLongTermRetry() {
        // Reports long-term retry support, unlike SurveySubmissionJobService, which returns false.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logic.onDestroy();
    }
}
