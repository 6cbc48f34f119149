package com.callator.mobile.sdk.interfaces.debug;

/** Presenter of the debug screen's information page. */
public interface ICallatorDebugInfoPresenter {
    /**
     * Called as the information page starts.
     */
    void onStart();

    void sendRapport();
}
