package com.callator.mobile.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/** The device's active SIMs. */
public class SubscriptionInfoProvider {

    /**
     * Returns an empty list, never null, when there is no subscription service or no active SIM.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public List<SubscriptionInfo> getSubscriptions(Context context) {
        List<SubscriptionInfo> result = new ArrayList<SubscriptionInfo>();
        SubscriptionManager manager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getActiveSubscriptionInfoList can return null when no SIM is active.
        List<android.telephony.SubscriptionInfo> active = manager == null ? null : manager.getActiveSubscriptionInfoList();
        if (active == null) {
            return result;
        }
        for (android.telephony.SubscriptionInfo info : active) {
            // A manager bound to this subscription, so getSubscriberId reads this SIM's IMSI, not
            // the default SIM's.
            TelephonyManager sim = telephony.createForSubscriptionId(info.getSubscriptionId());
            String imei = null;
            String imsi = null;
            try {
                imei = sim.getImei(info.getSimSlotIndex());
                imsi = sim.getSubscriberId();
            } catch (SecurityException e) {
                // identifiers need a privileged app; the operator is still reported
            }
            // MCC followed by MNC as one string, e.g. "123" and "45" give "12345".
            result.add(new SubscriptionInfo(info.getSimSlotIndex(), String.valueOf(info.getDisplayName()),
                    info.getMccString() + info.getMncString(), info.getSubscriptionId(),
                    String.valueOf(info.getCarrierName()), imei, imsi));
        }
        return result;
    }
}
