package com.callator.mobile.sdk.listener;

/** Hears an {@link com.callator.mobile.sdk.views.ExpandableLinearLayout} about to open or close. */
public class ExpandableLayoutListenerAdapter {

    /**
     * The empty bodies let a subclass override only the callback it needs.
     */
    public void onPreOpen() {
    }

    public void onPreClose() {
    }
}
