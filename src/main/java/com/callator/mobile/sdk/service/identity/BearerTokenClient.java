package com.callator.mobile.sdk.service.identity;

import com.callator.mobile.sdk.exception.ConnectionException;
import com.callator.mobile.soap.Transport;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Gets a bearer token from the identity service: a JSON POST of the app's secret and the
 * subscriber's and app's UUIDs (null before registration), answered with
 * {"access_token", "token_type", "expires_in"}.
 */
public final class BearerTokenClient {

    private BearerTokenClient() {
    }

    public static AccessToken requestToken(String url, String secret, String subscriberUuid, String appUuid,
                                           Transport transport) throws ConnectionException {
        JsonObject request = new JsonObject();
        // A null UUID is written as a JSON null, not left out.
        request.addProperty("secret", secret);
        request.addProperty("subscriberUuid", subscriberUuid);
        request.addProperty("appUuid", appUuid);
        // The body is UTF-8 JSON, and the answer is decoded as UTF-8.
        byte[] answer = transport.postRequest(request.toString().getBytes(StandardCharsets.UTF_8), url,
                Transport.MIME_JSON, new HashMap<String, String>());
        try {
            // An empty answer gives null rather than an exception.
            return new Gson().fromJson(new String(answer, StandardCharsets.UTF_8), AccessToken.class);
        } catch (RuntimeException e) {
            // A JSON answer that cannot be parsed is reported as a ConnectionException, like a
            // transport failure.
            throw new ConnectionException("Bad token answer: " + e.getMessage());
        }
    }
}
