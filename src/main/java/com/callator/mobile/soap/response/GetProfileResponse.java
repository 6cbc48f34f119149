package com.callator.mobile.soap.response;

import com.callator.mobile.model.GetProfileAttribute;
import com.callator.mobile.sdk.model.NamedObject;
import com.callator.mobile.sdk.model.ProfileStatus;

import java.util.ArrayList;
import java.util.List;

/** The subscriber's profile as the server keeps it. */
public class GetProfileResponse extends BaseSoapResponse {

    final List<GetProfileAttribute> attributes = new ArrayList<GetProfileAttribute>();
    /**
     * state, city and postCode stay null when the answer leaves them out, while the lists start
     * empty and are returned live.
     */
    NamedObject state;
    NamedObject city;
    String postCode;
    final List<Long> interests = new ArrayList<Long>();
    /**
     * Status 0 stands when the answer has no profileStatus element.
     */
    ProfileStatus profileStatus = ProfileStatus.valueOfInteger(0);

    public List<GetProfileAttribute> getAttributes() {
        return attributes;
    }

    public NamedObject getState() {
        return state;
    }

    public NamedObject getCity() {
        return city;
    }

    public String getPostCode() {
        return postCode;
    }

    public List<Long> getInterests() {
        return interests;
    }

    public ProfileStatus getProfileStatus() {
        return profileStatus;
    }
}
