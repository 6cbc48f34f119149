package com.callator.mobile.service;

import android.content.Context;

import com.callator.mobile.exception.ServerException;
import com.callator.mobile.exception.SuspendedException;
import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.exception.ConnectionException;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.exception.SimCardException;
import com.callator.mobile.sdk.exception.TerminatedException;
import com.callator.mobile.sdk.model.NamedObject;
import com.callator.mobile.sdk.model.SubscriberProfile;
import com.callator.mobile.soap.SoapClient;
import com.callator.mobile.soap.Transport;
import com.callator.mobile.soap.response.BaseSoapResponse;
import com.callator.mobile.soap.response.GetProfileHandler;
import com.callator.mobile.soap.response.GetProfileResponse;
import com.callator.mobile.soap.xmlhandler.CommonMessageHandler;

import java.util.Date;

/** The subscriber's profile on the server: getProfile and updateProfile. */
public class ProfileService {

    private final Context context;
    private final SubscriberSettingsDao settings;

    public ProfileService(Context context) {
        this.context = context;
        this.settings = new SubscriberSettingsDao(context);
    }

    /**
     * The answer is stored only if call returns. Any exception leaves the saved profile as it was.
     */
    public void fetchProfile() throws ServerException, SuspendedException, ConnectionException, TerminatedException,
            SettingsException {
        GetProfileResponse response = new GetProfileResponse();
        call("getProfile", "", new GetProfileHandler(response), response);
        settings.saveSubscriberProfile(response);
    }

    public void updateProfile(SubscriberProfile profile) throws ServerException, SuspendedException,
            ConnectionException, TerminatedException, SettingsException {
        StringBuilder body = new StringBuilder();
        // a chosen demographic is kept as (value id, attribute id as its name), as getProfile's answer is stored
        for (NamedObject attr : profile.getProfileDemographics().getDemographics()) {
            body.append("<ws:attribute id=\"").append(attr.getName()).append("\" valueId=\"").append(attr.getId()).append("\"/>");
        }
        // element drops null values, so a location without a city or post code sends no element
        // for it.
        body.append(SoapClient.element("stateId", profile.getLocation().getStateId()))
                .append(SoapClient.element("cityId", profile.getLocation().getCityId()))
                .append(SoapClient.element("postCode", profile.getLocation().getPostCode()));
        // One interest element per id. An empty set sends none.
        for (Long interest : profile.getInterests().getInterests()) {
            body.append(SoapClient.element("interest", interest));
        }
        body.append(SoapClient.element("profileStatus", profile.getProfileStatus().getStatus()));
        BaseSoapResponse response = new BaseSoapResponse();
        call("updateProfile", body.toString(), new CommonMessageHandler(response), response);
        // Stores the profile that was sent together with the answer, only after the server
        // accepted it.
        settings.saveSubscriberProfile(response, profile);
    }

    /**
     * Every request starts with the signed auth block built for the current time, followed by the
     * operation's elements.
     */
    private void call(String operation, String body, CommonMessageHandler handler, BaseSoapResponse response)
            throws ServerException, SuspendedException, ConnectionException, TerminatedException, SettingsException {
        Transport transport = new Transport(context);
        try {
            SoapClient.call(transport, operation, transport.buildSignedBody(SoapClient.AUTH, new Date()) + body,
                    null, handler, response);
        } catch (SimCardException e) {
            throw new ServerException("SIM Error");
        }
        // The codes are checked before isFault, so suspended and terminated answers get their own
        // exceptions even when they are faults.
        String code = response.getResponseStatus().getCode();
        if ("ER0011E".equals(code)) {
            throw new SuspendedException();
        } else if ("ER0009F".equals(code)) {
            // The account is marked terminated (3) in settings before the exception reaches the
            // caller.
            settings.setAccountStatus(3);
            throw new TerminatedException();
        } else if (response.getResponseStatus().isFault() || code.isEmpty()) {
            throw new ServerException(response);
        }
    }
}
