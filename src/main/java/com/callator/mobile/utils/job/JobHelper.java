package com.callator.mobile.utils.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

/** Starts the SDK's background services and tells whether its jobs are scheduled. */
public final class JobHelper {

    public static final JobHelper INSTANCE = new JobHelper();

    private JobHelper() {
    }

    /** Has the service do its pending work now. */
    public void schedule(Context context, Class<?> serviceClass) {
        // No JobScheduler job is created; the service is started straight away.
        startService(context, serviceClass);
    }

    public void startService(Context context, Class<?> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }

    /**
     * Returns true as soon as one pending job has any of the ids. An empty id array or no pending
     * jobs gives false.
     */
    public boolean isAnyJobScheduled(Context context, int[] jobIds) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            for (int id : jobIds) {
                if (job.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }
}
