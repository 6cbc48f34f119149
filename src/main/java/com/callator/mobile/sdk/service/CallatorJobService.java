package com.callator.mobile.sdk.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Bundle;

/** A job that runs its work, given as an intent with the job's extras, on a thread of its own. */
public abstract class CallatorJobService extends JobService {

    public abstract void onHandleJob(Intent intent);

    @Override
    public boolean onStartJob(final JobParameters params) {
        // The work runs on its own thread because onStartJob runs on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Copies the job's extras into a plain Bundle, so the work sees an ordinary
                // Intent.
                onHandleJob(new Intent().putExtras(new Bundle(params.getExtras())));
                // Reports the end of the work. false asks the system not to reschedule the job.
                jobFinished(params, false);
            }
        }).start();
        // true tells the system the work goes on after this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Asks that a stopped job not be rescheduled.
        return false;
    }
}
