/*
 * Background job service that runs ad trigger processing: track() enqueues work, and each work
 * item builds an AdTriggerProcessor and calls process(), logging any exception instead of letting
 * it escape.
 */
package com.callator.mobile.sdk.service;

import android.content.Context;
import android.content.Intent;

import com.callator.mobile.service.AdTriggerProcessor;
import com.callator.mobile.service.CallatorJobIntentService;
import com.callator.mobile.utils.log.Logger;

/**
 * Service that processes ad trigger events.
 */
public class AdTriggerEventsService extends CallatorJobIntentService {

    private static final String TAG = "AdTriggerEventsService";

    /**
     * used for starting the service
     */
    public static void track(Context context) {
        // The enqueued intent has no extras, and onHandleWorkImpl never reads it; 40 is the job ID
        // passed to enqueueWork.
        CallatorJobIntentService.enqueueWork(40, new Intent(context, AdTriggerEventsService.class), AdTriggerEventsService.class);
    }

    @Override
    public void onHandleWorkImpl(Intent intent) {
        try {
            AdTriggerProcessor tp = new AdTriggerProcessor(this);
            tp.process();
        }
        catch (Exception ex) {
            // The exception is logged and dropped, so one failed run does not stop later enqueued
            // work.
            Logger.logException(TAG, ex.getMessage(), ex);
        }
    }

}
