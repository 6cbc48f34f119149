package com.callator.mobile.tasks;

/** Hears a task's start and its result, on the main thread. */
public interface TaskCallback<T> {
    /**
     * AccountTask calls this on the thread that calls execute.
     */
    void onStart();

    void onSuccess(T result);

    void onFailure(Exception e);
}
