package com.callator.mobile.sdk.service.subscriber;

import java.util.List;

/** A change to the subscriber sent to the subscriber service (JSON): SIM subscriptions or push token. */
public class SubscriberUpdateDetails {
    /**
     * One entry per SIM of the device.
     */
    public List<SubscriberUpdateDetailsSubscription> subscriptions;
    public SubscriberUpdateDetailsEdits edits;
}
