package com.callator.mobile.model.eocrules.rules;

import android.content.Context;

import com.callator.mobile.features.callinfo.CallInfo;
import com.callator.mobile.sdk.service.ad.ShowAdService;

/** At the end of an incoming call, an ad is shown. */
public class IncomingCallRule {

    /**
     * Returns a new rule on each call. It always shows the end-of-call ad, whatever the number.
     */
    public EocRule getRule() {
        return new EocRule() {
            @Override
            public void apply(Context context, CallInfo callInfo) {
                ShowAdService.showAdAfterEoc(context, callInfo);
            }
        };
    }
}
