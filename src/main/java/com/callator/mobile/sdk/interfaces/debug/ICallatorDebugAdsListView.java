package com.callator.mobile.sdk.interfaces.debug;

import com.callator.mobile.model.Ad;

import java.util.List;

/** The debug screen's list of ads. */
public interface ICallatorDebugAdsListView {
    /**
     * The presenter calls this once, from its constructor, with every stored ad.
     */
    void updateView(List<Ad> ads);
}
