/*
 * Sends subscriber data as a JSON body in an HTTP PUT through Transport's retrying call and
 * reports success as a boolean. sendUpdateToServer delegates to doUpdateRequest and logs the
 * outcome.
 */
package com.callator.mobile.sdk.service.subscriber;

import android.text.TextUtils;

import com.callator.mobile.soap.Transport;
import com.callator.mobile.utils.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * The synchronous static workhorse of subscriber data upsert
 */
public class SubscriberUpdateHelper {
    private static final String logTag = "SubscriberUpdateHelper";

    private static boolean doUpdateRequest(String endpoint, String json, String subscriberUuid, String appUuid, Transport transport) {
        boolean result = false;
        // A null or empty json sends no request and returns false.
        if (!TextUtils.isEmpty(json)) {

            Logger.d(logTag, String.format("doUpdateRequest: sUuid=%s, aUuid=%s, requestMessage=%s",
                    subscriberUuid, appUuid, json)); //debug payload

            try {
                Transport.HttpResult httpResult = transport.executeWithRetry(
                        json.getBytes("UTF-8"),
                        endpoint,
                        "application/json",
                        new HashMap<String,String>(),
                        "PUT",
                        true,
                        null
                );

                // A null result maps to -1. Together with the check below, only status 200 or 201
                // counts as success, so any other code, including other 2xx codes, returns false.
                int status = (httpResult == null) ? -1 : httpResult.getStatusCode();
                result = (status == HttpURLConnection.HTTP_OK) || (status == HttpURLConnection.HTTP_CREATED);

            } catch (UnsupportedEncodingException e) {
                Logger.logException(e);
            }
        }
        return result;
    }

    public static boolean sendUpdateToServer(Transport transport, String xauthUserId, String xauthApiKey, String endpoint, String subscriberUuid, String appUuid, String json) {
        boolean success = doUpdateRequest(endpoint, json, subscriberUuid, appUuid, transport);
        Logger.d(logTag, String.format("sendUpdateToServer returns %b", success));
        return success;
    }
}
