package com.callator.mobile.service;

import android.content.Context;

import com.callator.mobile.exception.ServerException;
import com.callator.mobile.sdk.exception.ConnectionException;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.model.NamedObject;
import com.callator.mobile.sdk.model.ProfileAttribute;
import com.callator.mobile.soap.SoapClient;
import com.callator.mobile.soap.Transport;
import com.callator.mobile.soap.response.BaseSoapResponse;
import com.callator.mobile.soap.response.NamedObjectListHandler;

import java.util.List;

/** The choices that a profile is made of: states, cities, interests and demographics. */
public class ProfileDataService {

    private final Context context;

    public ProfileDataService(Context context) {
        this.context = context;
    }

    /**
     * No arguments, so the body is empty. Requests here carry no signed auth block, unlike
     * ProfileService's.
     */
    public List<NamedObject> fetchStates() throws ServerException, SettingsException {
        return call("getStates", "").items;
    }

    public List<NamedObject> fetchCities(long stateId) throws ServerException, SettingsException {
        // A null stateId gives an empty body, since element drops null values.
        return call("getCities", SoapClient.element("stateId", stateId)).items;
    }

    /**
     * Each chosen category adds one categoryId element. A null or empty list sends an empty body.
     */
    public List<NamedObject> fetchInterests(List<NamedObject> selected) throws ServerException, SettingsException {
        StringBuilder body = new StringBuilder();
        if (selected != null) {
            for (NamedObject o : selected) {
                body.append(SoapClient.element("categoryId", o.getId()));
            }
        }
        return call("getInterests", body.toString()).items;
    }

    public List<ProfileAttribute> fetchDemographics() throws ServerException, SettingsException {
        // Demographics are read into the handler's attributes, not its items.
        return call("getDemographics", "").attributes;
    }

    /**
     * A lost connection and a fault answer both surface as ServerException. Callers read items or
     * attributes from the returned handler.
     */
    private NamedObjectListHandler call(String operation, String body) throws ServerException, SettingsException {
        BaseSoapResponse response = new BaseSoapResponse();
        NamedObjectListHandler handler = new NamedObjectListHandler(response);
        try {
            SoapClient.call(new Transport(context), operation, body, null, handler, response);
        } catch (ConnectionException e) {
            throw new ServerException(e.getMessage());
        }
        // Only isFault is checked here. An answer with an empty status code still counts as
        // success.
        if (response.getResponseStatus().isFault()) {
            throw new ServerException(response);
        }
        return handler;
    }
}
