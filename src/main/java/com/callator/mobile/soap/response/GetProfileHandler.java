package com.callator.mobile.soap.response;

import com.callator.mobile.model.GetProfileAttribute;
import com.callator.mobile.sdk.model.NamedObject;
import com.callator.mobile.sdk.model.ProfileStatus;
import com.callator.mobile.soap.xmlhandler.CommonMessageHandler;

import org.xml.sax.Attributes;

/**
 * Reads a getProfile answer: attribute (id, valueId), state and city (id, name), postCode,
 * interest and profileStatus.
 */
public class GetProfileHandler extends CommonMessageHandler {

    private final GetProfileResponse response;

    public GetProfileHandler(GetProfileResponse response) {
        super(response);
        this.response = response;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        super.startElement(uri, localName, name, attributes);
        if (localName.equals("attribute")) {
            // id and valueId must both be numbers; if either is missing, Long.valueOf throws.
            response.attributes.add(new GetProfileAttribute(Long.valueOf(attributes.getValue("id")),
                    Long.valueOf(attributes.getValue("valueId"))));
        } else if (localName.equals("state")) {
            // A later state element replaces the earlier one, and the same holds for city.
            response.state = new NamedObject(Long.valueOf(attributes.getValue("id")), attributes.getValue("name"));
        } else if (localName.equals("city")) {
            response.city = new NamedObject(Long.valueOf(attributes.getValue("id")), attributes.getValue("name"));
        }
    }

    @Override
    public void applyValue(String field, String value) {
        if (field.equals("postCode")) {
            response.postCode = value;
        } else if (field.equals("interest")) {
            // Each interest element adds one id, and duplicates are kept.
            response.interests.add(Long.valueOf(value));
        } else if (field.equals("profileStatus")) {
            // The status arrives as an integer code; text that is not a number throws.
            response.profileStatus = ProfileStatus.valueOfInteger(Integer.parseInt(value));
        } else if (!field.equals("attribute") && !field.equals("state") && !field.equals("city")) {
            super.applyValue(field, value);
        }
    }
}
