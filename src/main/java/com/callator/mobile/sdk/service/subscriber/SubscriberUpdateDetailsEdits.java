package com.callator.mobile.sdk.service.subscriber;

/** The push channel and token of the subscriber. */
public class SubscriberUpdateDetailsEdits {
    /**
     * Sent together with pushToken as the edits of the update.
     */
    public String pushChannel;
    public String pushToken;
}
