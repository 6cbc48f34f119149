package com.callator.mobile.sdk.service;

import android.content.Context;
import android.content.Intent;

import com.callator.mobile.service.AdService;
import com.callator.mobile.service.CallatorJobIntentService;
import com.callator.mobile.utils.log.Logger;

/**
 * The ad sync job (work type 32): fetches ads from the server with their files. A plain start
 * keeps to the daily request limit; a forced one (debug screen) asks at once.
 */
public class DownloadService extends CallatorJobIntentService {

    private static final int WORK_TYPE = 32;
    private static final String EXTRA_FORCE = "force";

    public static void startService(Context context) {
        CallatorJobIntentService.enqueueWork(WORK_TYPE, new Intent(context, DownloadService.class), DownloadService.class);
    }

    /** Downloads now, if the daily request limit allows it. */
    public static void startServiceWithTryDownloadNow(Context context) {
        startService(context);
    }

    /**
     * Sets the force extra, so the job takes the downloadNow path instead of the daily-limited
     * one.
     */
    public static void startServiceForceDownload(Context context) {
        CallatorJobIntentService.enqueueWork(WORK_TYPE,
                new Intent(context, DownloadService.class).putExtra(EXTRA_FORCE, true), DownloadService.class);
    }

    @Override
    protected void onHandleWorkImpl(Intent intent) {
        AdService adService = new AdService(getApplicationContext());
        // Only a forced start reaches downloadNow. Any exception it throws is logged and dropped,
        // so the job still ends. The plain path calls downloadAds, which keeps the daily request
        // limit.
        if (intent.getBooleanExtra(EXTRA_FORCE, false)) {
            try {
                adService.downloadNow(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            adService.downloadAds();
        }
    }
}
