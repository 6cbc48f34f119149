package com.callator.mobile.tasks;

import android.content.Context;

import com.callator.mobile.sdk.CallatorService;

/** Opts the subscriber out (deactivate). */
public class OptOutTask extends AccountTask {

    public OptOutTask(TaskCallback<Boolean> callback, Context context) {
        super(callback, context);
    }

    @Override
    protected void run() throws Exception {
        // This runs on AccountTask's worker thread, and any exception it throws reaches onFailure.
        CallatorService.deactivate(context);
    }
}
