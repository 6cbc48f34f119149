package com.callator.mobile.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.core.app.CallatorJobIntentServiceWrapper;

import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.utils.SdkComponent;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

/**
 * Base for job intent services used inside the SDK.
 * Work is only enqueued and handled while the SDK is enabled.
 */

public abstract class CallatorJobIntentService extends CallatorJobIntentServiceWrapper implements SdkComponent {

    /**
     * Must be set through init() before enqueueWork is called, otherwise enqueueWork throws
     * NullPointerException.
     */
    private static Context appContext;

    /**
     * Handles work delivered while the SDK is enabled.
     */
    protected abstract void onHandleWorkImpl(Intent intent);

    /**
     * Enqueue work for the given service class if the SDK is enabled.
     * The job id is offset by the configured callator_job_id_start value.
     */
    public static void enqueueWork(int workType, Intent work, Class<?> cls) {
        // Silently drops work while the SDK is disabled.
        if (!CallatorService.isEnabled()) {
            return;
        }
        // job ids are offset by the SDK's configured start value
        int ourId = appContext.getResources().getInteger(R.integer.callator_job_id_start);
        try {
            // Any exception while enqueueing is swallowed, so the caller never learns the work was
            // lost.
            JobIntentService.enqueueWork(appContext, cls, ourId + workType, work);
        } catch (Exception ignore) {
            // enqueue failures are ignored
        }
    }

    public static void init(Context context) {
        appContext = context;
    }

    /**
     * Handle enqueued work.
     * If SDK is disabled, nothing will happen.
     */
    @Override
    protected final void onHandleWork(Intent intent) {
        // Checked again at handling time, because the SDK may have been disabled after the work
        // was enqueued. Such work is dropped without calling onHandleWorkImpl.
        if (!CallatorService.isEnabled()) {
            return;
        }
        Logger.d(getClass().getSimpleName(), "onHandleWork");
        onHandleWorkImpl(intent);
    }
}
