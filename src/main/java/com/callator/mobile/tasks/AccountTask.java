package com.callator.mobile.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Runs an account change off the main thread and reports to the callback on it. */
abstract class AccountTask {

    private final TaskCallback<Boolean> callback;
    protected final Context context;

    AccountTask(TaskCallback<Boolean> callback, Context context) {
        this.callback = callback;
        // Only the application context is kept, so an Activity passed in is not held by the worker
        // thread.
        this.context = context.getApplicationContext();
    }

    protected abstract void run() throws Exception;

    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        // onStart runs on the thread that calls execute, before the work begins.
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any Exception from run, checked or not, is posted to onFailure on the main
                    // thread. An Error is not caught.
                    AccountTask.this.run();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // Success always reports true, and there is no false result.
                            callback.onSuccess(true);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }
}
