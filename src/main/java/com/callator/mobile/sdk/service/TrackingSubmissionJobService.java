/*
 * Runs TrackingSubmissionLogic as a JobScheduler job. onStartJob starts processing and keeps the
 * job alive while the logic is enabled, and the logic later ends the job through the listener's
 * stopSelf, which calls jobFinished.
 */
package com.callator.mobile.sdk.service;

import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.callator.mobile.utils.log.Logger;

public class TrackingSubmissionJobService extends JobService implements AbstractServerRequestLogic.ServerRequestLogicListener {

    private static final String LOG_TAG = "TrackingSubmissionJobService";

    private TrackingSubmissionLogic logic;
    private JobParameters jobParameters;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(LOG_TAG, "onCreate");
        logic = new TrackingSubmissionLogic(getApplicationContext(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(LOG_TAG, "onDestroy");
        logic.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Logger.debug(LOG_TAG, "onStartJob");
        // The parameters are stored first because stopSelf needs them for jobFinished. Returning
        // true tells JobScheduler that the work continues after this method returns.
        this.jobParameters = jobParameters;
        logic.startProcessingIfNecessary();
        return logic.isEnabled();
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.debug(LOG_TAG, "onStopJob");
        // A stop for parameters other than the current job's never asks for a reschedule.
        if (params != null && params.equals(jobParameters)) {
            return logic.isEnabled(); // reschedule only if the logic is enabled
        }
        return false;
    }

    @Override
    public void stopSelf(boolean b) {
        Logger.debug(LOG_TAG, String.format("stopSelf(%b)", b));
        if (jobParameters != null) {
            // A reschedule is requested only when b is true and the logic is still enabled. When b
            // is false the job is always finished without one.
            jobFinished(jobParameters, b == false ? false : logic.isEnabled());
            if (!b) {
                // Prevent second call
                jobParameters = null;
            }
        }
    }

    @Override
    public boolean supportsLongTermRetry() {
        // Unlike TrackingSubmissionService, this host tells the logic it has no long-term retry
        // support.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }
}
