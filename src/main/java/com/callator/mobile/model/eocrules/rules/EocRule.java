package com.callator.mobile.model.eocrules.rules;

import android.content.Context;

import com.callator.mobile.features.callinfo.CallInfo;

/** What is done when a call starts or ends. */
public interface EocRule {
    /**
     * Gets the call's info; each implementation decides whether an ad shows.
     */
    void apply(Context context, CallInfo callInfo);
}
