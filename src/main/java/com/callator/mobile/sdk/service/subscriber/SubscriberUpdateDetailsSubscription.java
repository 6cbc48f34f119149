package com.callator.mobile.sdk.service.subscriber;

/** One SIM of the device: its operator, slot, and encrypted IMSI (uuid1) and IMEI (uuid2). */
public class SubscriberUpdateDetailsSubscription {
    public String opCoId;
    /**
     * The SIM slot this subscription sits in.
     */
    public int slotIndex;
    public String uuid1;
    public String uuid2;
}
