package com.callator.mobile.sdk.interfaces.debug;

/** Presenter of the debug screen's list of ads. */
public interface ICallatorDebugAdsListPresenter {
}
