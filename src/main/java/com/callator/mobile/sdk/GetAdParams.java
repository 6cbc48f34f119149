package com.callator.mobile.sdk;

import com.callator.mobile.features.callinfo.CallDirection;

/** What the host application asks of the ad that {@link CallatorService#getAd} picks. */
public class GetAdParams {

    /**
     * setTags keeps the caller's array itself, and the tags may be null.
     */
    private String[] tags;
    private boolean allTagsMustMatch;
    private String phoneNumber;
    private Long callDuration;
    private CallDirection callDirection;

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    /**
     * No setter for this, the phone number or the call direction, so they stay false and null
     * unless set in this class.
     */
    public boolean getAllTagsMustMatch() {
        return allTagsMustMatch;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Long getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(Long callDuration) {
        this.callDuration = callDuration;
    }

    public CallDirection getCallDirection() {
        return callDirection;
    }
}
