package com.callator.mobile.model.eocrules.rules;

import android.content.Context;

import com.callator.mobile.features.callinfo.CallInfo;
import com.callator.mobile.sdk.service.ad.ShowAdService;

/** At the start of an outgoing call, an ad is shown. */
public class OutgoingCallStartRule {

    /**
     * Unlike the other rules, this one asks for the ad shown at the start of a call, not the end.
     */
    public EocRule getRule() {
        return new EocRule() {
            @Override
            public void apply(Context context, CallInfo callInfo) {
                ShowAdService.showAdAfterStartCall(context, callInfo);
            }
        };
    }
}
