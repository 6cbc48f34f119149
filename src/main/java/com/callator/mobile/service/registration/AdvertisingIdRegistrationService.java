package com.callator.mobile.service.registration;

import android.content.Context;

import com.callator.mobile.exception.ServerException;
import com.callator.mobile.exception.SuspendedException;
import com.callator.mobile.model.AdvertisingInfo;
import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.exception.ConnectionException;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.exception.TerminatedException;
import com.callator.mobile.soap.SoapClient;
import com.callator.mobile.soap.Transport;
import com.callator.mobile.soap.element.ResponseStatusElement;
import com.callator.mobile.soap.response.ActivationMessageHandler;
import com.callator.mobile.soap.response.ActivationMessageResponse;
import com.callator.mobile.utils.AdvertisingInfoProvider;
import com.callator.mobile.utils.DeviceInfo;

/**
 * Registers the subscriber with the device's advertising id (registerWithAdvertisingId). While it
 * runs the account status is 4 (registering); the server's answer makes it active (1), terminated
 * (3, code ER0009F), or leaves it unregistered (0).
 */
public class AdvertisingIdRegistrationService {

    private final Context context;
    private final SubscriberSettingsDao settings;

    public AdvertisingIdRegistrationService(Context context) {
        this.context = context;
        this.settings = new SubscriberSettingsDao(context);
    }

    /**
     * Only these three exceptions leave the method. A settings failure at any step becomes
     * ServerException("ERR_SETTINGS").
     */
    public void register() throws TerminatedException, SuspendedException, ServerException {
        try {
            // The status changes to 4 only after the advertising info has been read.
            AdvertisingInfo info = AdvertisingInfoProvider.getAdvertisingInfo(context);
            settings.setAccountStatus(4);
            String body = SoapClient.element("advertisingId", info.getAdvertisingId())
                    + SoapClient.element("trackingEnabled", info.isTrackingEnabled())
                    + SoapClient.element("installationId", DeviceInfo.getSubscriberGid())
                    + SoapClient.element("make", DeviceInfo.getMake())
                    + SoapClient.element("model", DeviceInfo.getModel());
            ActivationMessageResponse response = new ActivationMessageResponse();
            try {
                SoapClient.call(new Transport(context), "registerWithAdvertisingId", body, null,
                        new ActivationMessageHandler(response), response);
            } catch (ConnectionException e) {
                settings.setAccountStatus(0);
                throw new ServerException(e.getMessage());
            }
            ResponseStatusElement status = response.getResponseStatus();
            // Success needs a non-fault answer that carries a code. The subscriber is saved before
            // the logged user and the advertising id used.
            if (!status.isFault() && !status.getCode().isEmpty()) {
                settings.saveSubscriber(response);
                settings.setLoggedUser(response.getSubscriberId());
                settings.setRegistrationAdvertisingId(info);
            } else if ("ER0009F".equals(status.getCode())) {
                settings.setAccountStatus(3);
                throw new TerminatedException();
            } else {
                settings.setAccountStatus(0);
                // Suspended resets the status to 0 before throwing, unlike terminated.
                if ("ER0011E".equals(status.getCode())) {
                    throw new SuspendedException();
                }
                throw new ServerException(response);
            }
        } catch (SettingsException e) {
            throw new ServerException("ERR_SETTINGS");
        }
    }
}
