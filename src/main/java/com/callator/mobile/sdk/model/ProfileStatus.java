package com.callator.mobile.sdk.model;

/** Which parts of the profile the user gave for real: bit 1 demographics, 2 interests, 4 location. */
public class ProfileStatus {

    private final int status;

    private ProfileStatus(int status) {
        this.status = status;
    }

    /**
     * Any int is accepted. For example, 5 (1 + 4) means demographics and location are real but
     * interests are not. Bits above 4 are ignored.
     */
    public static ProfileStatus valueOfInteger(int status) {
        return new ProfileStatus(status);
    }

    public int getStatus() {
        return status;
    }

    public boolean isDemographicReal() {
        return (status & 1) != 0;
    }

    public boolean isInterestsReal() {
        return (status & 2) != 0;
    }

    public boolean isLocationReal() {
        return (status & 4) != 0;
    }
}
