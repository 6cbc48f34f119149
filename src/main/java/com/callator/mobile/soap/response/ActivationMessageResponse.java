package com.callator.mobile.soap.response;

/** The answer to a registration: who the subscriber is on the server, and the limits. */
public class ActivationMessageResponse extends BaseSoapResponse {

    String subscriberId;
    long deviceId;
    String clientToken;
    /**
     * 400 stays when the answer has no dailyLimit element, and deviceId stays 0 when there is no
     * deviceId.
     */
    int dailyLimit = 400;

    public String getSubscriberId() {
        return subscriberId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getClientToken() {
        return clientToken;
    }

    public int getDailyLimit() {
        return dailyLimit;
    }
}
