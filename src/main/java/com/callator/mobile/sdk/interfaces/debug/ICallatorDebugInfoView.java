package com.callator.mobile.sdk.interfaces.debug;

import com.callator.mobile.sdk.model.debug.CallatorDebugInfoModel;

/** The debug screen's information page. */
public interface ICallatorDebugInfoView {
    /**
     * Gets every text at once; fields left unset arrive as null.
     */
    void updateView(CallatorDebugInfoModel model);
}
