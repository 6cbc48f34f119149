package com.callator.mobile.service;

/** One SIM of the device. */
public class SubscriptionInfo {

    /**
     * The slot the SIM sits in, counted from 0. This is not the subscription id.
     */
    private final int slotIndex;
    private final String displayName;
    private final String opCoId;
    private final int subscriptionId;
    private final String carrierName;
    /**
     * imei and imsi are null when the system refused to give them. The operator fields are still
     * set then.
     */
    private final String imei;
    private final String imsi;

    public SubscriptionInfo(int slotIndex, String displayName, String opCoId, int subscriptionId, String carrierName,
                            String imei, String imsi) {
        this.slotIndex = slotIndex;
        this.displayName = displayName;
        this.opCoId = opCoId;
        this.subscriptionId = subscriptionId;
        this.carrierName = carrierName;
        this.imei = imei;
        this.imsi = imsi;
    }

    public int getSlotIndex() {
        return slotIndex;
    }

    /** The operator's MCC and MNC. */
    public String getOpCoId() {
        return opCoId;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }
}
