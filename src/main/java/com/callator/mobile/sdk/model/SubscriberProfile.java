package com.callator.mobile.sdk.model;

/** The subscriber's profile: demographics, location and interests. */
public class SubscriberProfile {

    /**
     * Every part starts null, and each getter returns null until its setter has run.
     */
    private ProfileStatus profileStatus;
    private ProfileDemographics profileDemographics;
    private ProfileLocation location;
    private ProfileInterests interests;

    public ProfileStatus getProfileStatus() {
        return profileStatus;
    }

    public void setProfileStatus(ProfileStatus profileStatus) {
        this.profileStatus = profileStatus;
    }

    public ProfileDemographics getProfileDemographics() {
        return profileDemographics;
    }

    public void setProfileDemographics(ProfileDemographics profileDemographics) {
        this.profileDemographics = profileDemographics;
    }

    public ProfileLocation getLocation() {
        return location;
    }

    public void setLocation(ProfileLocation location) {
        this.location = location;
    }

    public ProfileInterests getInterests() {
        return interests;
    }

    public void setInterests(ProfileInterests interests) {
        this.interests = interests;
    }
}
