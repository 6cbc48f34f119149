package com.callator.mobile.sdk.fragments;

/** The screen that hosts full-screen fragments. */
public interface FullScreenFragmentListener {
    void onCloseMeRequest();

    void showFragment(String fragmentClassName);

    void showFragment(String fragmentClassName, android.os.Bundle arguments);
}
