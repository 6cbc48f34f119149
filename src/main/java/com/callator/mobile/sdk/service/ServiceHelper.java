package com.callator.mobile.sdk.service;

import android.content.Context;

import com.callator.mobile.utils.job.JobHelper;
import com.callator.sdk.R;

/**
 * Starts LSService unless one of the first two jobs from the configured job id range is scheduled.
 */
public class ServiceHelper {
    public static void startLSServiceIfNecessary(Context context) {
        int startId = context.getResources().getInteger(R.integer.callator_job_id_start);
        // Only the first two IDs of the configured job range count, e.g. start 100 checks jobs 100
        // and 101.
        if(JobHelper.INSTANCE.isAnyJobScheduled(context, new int[]{startId + 0, startId + 1}))
            return;

        JobHelper.INSTANCE.startService(context, LSService.class);
    }
}
