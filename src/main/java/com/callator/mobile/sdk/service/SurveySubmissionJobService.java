/*
 * Runs survey submission as a scheduled JobService. Each job start hands control to
 * SurveySubmissionLogic, and the logic reports back through stopSelf, which finishes the job. The
 * current JobParameters are kept so that stopSelf and onStopJob act on the job that is running.
 */
package com.callator.mobile.sdk.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.callator.mobile.utils.log.Logger;

public class SurveySubmissionJobService extends JobService implements AbstractServerRequestLogic.ServerRequestLogicListener {
    private static final String TAG = "SurveySubmissionJobService";

    private SurveySubmissionLogic logic;
    private JobParameters jobParameters;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "onCreate");
        logic = new SurveySubmissionLogic(getApplicationContext(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
        logic.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.d(TAG, "onStartJob");

        jobParameters = params;
        logic.startProcessingIfNecessary();

        // Returning true keeps the job open until jobFinished is called. When the logic is
        // disabled, the job ends at once.
        return logic.isEnabled();
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.d(TAG, "onStopJob");

        // Asks for a reschedule only when the stopped job is the one being tracked and the logic
        // is still enabled.
        return params != null && params.equals(jobParameters) && logic.isEnabled();
    }

    @Override
    public void stopSelf(boolean retry) {
        Logger.d(TAG, String.format("stopSelf(%b)", retry));

        if (jobParameters != null) {
            // A retry request reschedules the job only while the logic is enabled.
            boolean needReschedule = retry && logic.isEnabled();
            jobFinished(jobParameters, needReschedule);

            // On a retry the parameters are kept, so a later onStopJob still matches them.
            if (!retry)
                jobParameters = null;
        }
    }

    @Override
    public boolean supportsLongTermRetry() {
        // Reports no long-term retry support, unlike SurveySubmissionService, which returns true.
        return false;
    }
}
