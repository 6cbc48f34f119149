package com.callator.mobile.service;

import android.content.Context;

import com.callator.mobile.exception.ServerException;
import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.exception.ConnectionException;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.exception.SimCardException;
import com.callator.mobile.soap.SoapClient;
import com.callator.mobile.soap.Transport;
import com.callator.mobile.soap.response.BaseSoapResponse;
import com.callator.mobile.soap.xmlhandler.CommonMessageHandler;

import java.util.Date;

/** The subscriber's account on the server: opting out (deactivate) and the end-of-call trigger. */
public class AccountService {

    private final Context context;

    public AccountService(Context context) {
        this.context = context;
    }

    /** Opts out: the server sends no more ads and the account status turns disabled (2). */
    public void deactivate() throws ServerException, ConnectionException {
        // The status is set to 2 only after the server accepted, because call throws on any
        // failure.
        call("deactivate", "");
        try {
            new SubscriberSettingsDao(context).setAccountStatus(2);
        } catch (SettingsException e) {
            // A local settings failure is reported as a ServerException with "ERR_SETTINGS".
            throw new ServerException("ERR_SETTINGS");
        }
    }

    public void enableEndOfCallTrigger() throws ServerException, ConnectionException {
        call("setEndOfCallTrigger", SoapClient.element("enabled", true));
    }

    public void disableEndOfCallTrigger() throws ServerException, ConnectionException {
        call("setEndOfCallTrigger", SoapClient.element("enabled", false));
    }

    private void call(String operation, String body) throws ServerException, ConnectionException {
        Transport transport = new Transport(context);
        BaseSoapResponse response = new BaseSoapResponse();
        try {
            // The body is the signed auth block, stamped with the current time, followed by the
            // operation's own elements.
            SoapClient.call(transport, operation, transport.buildSignedBody(SoapClient.AUTH, new Date()) + body,
                    null, new CommonMessageHandler(response), response);
        } catch (SettingsException | SimCardException e) {
            throw new ServerException("ERR_SETTINGS");
        }
        // A fault, or a reply with an empty status code, counts as a failure.
        if (response.getResponseStatus().isFault() || response.getResponseStatus().getCode().isEmpty()) {
            throw new ServerException(response);
        }
    }
}
