package com.callator.mobile.service;

import android.util.Base64;

import com.callator.mobile.soap.Transport;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs requests: HMAC-SHA256, keyed with the client token that registration gave, of
 * "appUuid|nonce|timestamp", in Base64.
 */
public class SignatureGenerator {

    public String generate(String appUuid, String clientToken, String nonce, Date date) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(clientToken).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String data = appUuid + "|" + (nonce == null ? "" : nonce) + "|" + Transport.formatTimestamp(date);
            return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
