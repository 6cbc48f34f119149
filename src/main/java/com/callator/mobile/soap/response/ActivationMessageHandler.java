package com.callator.mobile.soap.response;

import com.callator.mobile.soap.xmlhandler.CommonMessageHandler;

/** Reads a registration answer. */
public class ActivationMessageHandler extends CommonMessageHandler {

    public ActivationMessageHandler(ActivationMessageResponse response) {
        super(response);
    }

    @Override
    public void applyValue(String field, String value) {
        // Only these four fields are set on the response by reflection; every other element falls
        // through to the common handler.
        if (field.equals("subscriberId") || field.equals("deviceId") || field.equals("clientToken")
                || field.equals("dailyLimit")) {
            FieldSetter.set(getResponse(), field, value);
        } else {
            super.applyValue(field, value);
        }
    }
}
