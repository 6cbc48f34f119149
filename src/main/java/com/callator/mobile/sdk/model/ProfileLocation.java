package com.callator.mobile.sdk.model;

/** Where the subscriber lives: state and city, or post code. */
public class ProfileLocation {

    /**
     * The fields start null and are set independently, so any of them may still be null.
     */
    private Long stateId;
    private Long cityId;
    private String postCode;

    public Long getStateId() {
        return stateId;
    }

    public void setStateId(Long stateId) {
        this.stateId = stateId;
    }

    public Long getCityId() {
        return cityId;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }
}
