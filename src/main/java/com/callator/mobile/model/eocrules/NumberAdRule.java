package com.callator.mobile.model.eocrules;

import android.content.Context;

import com.callator.mobile.features.callinfo.CallInfo;
import com.callator.mobile.model.eocrules.rules.EocRule;
import com.callator.mobile.sdk.model.DataObject;
import com.callator.mobile.sdk.service.ad.ShowAdService;

/** The end-of-call rule for one number: show an ad ("AD") or none ("NONE"). */
public class NumberAdRule extends DataObject {

    public static final String RULE_AD = "AD";
    public static final String RULE_NONE = "NONE";

    private String number;
    private String rule;

    public NumberAdRule(String number, String rule) {
        this.number = number;
        this.rule = rule;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Builds a new rule on each call. The rule text is read when the rule is applied, not when it
     * is built.
     */
    public EocRule getRule() {
        return new EocRule() {
            @Override
            public void apply(Context context, CallInfo callInfo) {
                // Any rule text other than NONE, including null or unknown text, shows the
                // end-of-call ad. Only NONE stops it.
                if (!RULE_NONE.equals(rule)) {
                    ShowAdService.showAdAfterEoc(context, callInfo);
                }
            }
        };
    }
}
