package com.callator.mobile.tasks;

import android.content.Context;

import com.callator.mobile.sdk.CallatorService;

/** Opts the subscriber back in, by registering again. */
public class OptInTask extends AccountTask {

    public OptInTask(TaskCallback<Boolean> callback, Context context) {
        super(callback, context);
    }

    @Override
    protected void run() throws Exception {
        // Opting in is a new registration with the advertising id, run on the worker thread.
        CallatorService.registerWithAdvertisingId(context);
    }
}
