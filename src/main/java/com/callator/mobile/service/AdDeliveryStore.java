package com.callator.mobile.service;

import android.content.Context;

import com.callator.mobile.exception.ServerException;
import com.callator.mobile.model.AdLog;
import com.callator.mobile.model.DeviceLog;
import com.callator.mobile.sdk.exception.ConnectionException;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.exception.SimCardException;
import com.callator.mobile.soap.SoapClient;
import com.callator.mobile.soap.Transport;
import com.callator.mobile.soap.response.AdvertismentsMessageHandler;
import com.callator.mobile.soap.response.AdvertismentsMessageResponse;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Asks the server for ads (getAdverts), sending the ad and device logs not sent yet and the
 * deliveries that the device holds.
 */
public class AdDeliveryStore {

    private final Transport transport;

    public AdDeliveryStore(Context context) {
        transport = new Transport(context);
    }

    /**
     * The lists must not be null, since each is walked with for-each. Pass empty lists when there
     * is nothing to send.
     */
    public AdvertismentsMessageResponse requestAdvertisements(int requiredAdsCount, List<AdLog> adLogs,
            List<DeviceLog> deviceLogs, List<Long> deliveryIdsToConfirm, Map<String, String> customHeaders)
            throws SimCardException, SettingsException, ServerException {
        // Elements follow the signed auth block in this order: numberOfAds, the ad logs, the
        // device logs, then the confirmed delivery ids.
        StringBuilder body = new StringBuilder(transport.buildSignedBody(SoapClient.AUTH, new Date()));
        body.append(SoapClient.element("numberOfAds", requiredAdsCount));
        // Each ad log becomes one adLog element. Dates not set yet are passed to element as null.
        for (AdLog log : adLogs) {
            body.append("<ws:adLog>")
                    .append(SoapClient.element("campaignId", log.getCampaignId()))
                    .append(SoapClient.element("adId", log.getAdId()))
                    .append(SoapClient.element("dateOfView", time(log.getDateOfView())))
                    .append(SoapClient.element("dateOfAction", time(log.getDateOfAction())))
                    .append(SoapClient.element("dateOfSave", time(log.getDateOfSave())))
                    .append(SoapClient.element("hotKeyData", log.getHotKeyData()))
                    .append(SoapClient.element("adViewDuration", log.getAdViewDuration()))
                    .append(SoapClient.element("adSaved", log.isAdSaved()))
                    .append("</ws:adLog>");
        }
        for (DeviceLog log : deviceLogs) {
            body.append("<ws:deviceLog>")
                    .append(SoapClient.element("modeType", log.getModeType()))
                    .append(SoapClient.element("startDate", log.getStartDate() == null ? null : time(log.getStartDate().getTime())))
                    .append(SoapClient.element("endDate", log.getEndDate() == null ? null : time(log.getEndDate().getTime())))
                    .append("</ws:deviceLog>");
        }
        // Each confirmed delivery id is its own element, repeated once per id.
        for (Long id : deliveryIdsToConfirm) {
            body.append(SoapClient.element("confirmedDeliveryId", id));
        }
        AdvertismentsMessageResponse response = new AdvertismentsMessageResponse();
        try {
            return SoapClient.call(transport, "getAdverts", body.toString(), customHeaders,
                    new AdvertismentsMessageHandler(response), response);
        } catch (ConnectionException e) {
            throw new ServerException(e.getMessage());
        }
    }

    private static String time(Date date) {
        return date == null ? null : Transport.formatTimestamp(date);
    }
}
