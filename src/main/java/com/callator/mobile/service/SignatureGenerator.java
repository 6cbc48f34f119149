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
 * "appUuid|nonce|timestamp", in Base64. Before registering the token is empty: HMAC pads its key
 * with zero bytes, so a key of one zero byte (SecretKeySpec refuses an empty one) signs as the empty key.
 */
public class SignatureGenerator {

    public String generate(String appUuid, String clientToken, String nonce, Date date) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // String.valueOf turns a null token into the text "null", and that text becomes the
            // key.
            byte[] key = String.valueOf(clientToken).getBytes(StandardCharsets.UTF_8);
            mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, "HmacSHA256"));
            // A null nonce signs as empty, e.g. "u1||" followed by the timestamp. The date uses
            // Transport's timestamp format.
            String data = appUuid + "|" + (nonce == null ? "" : nonce) + "|" + Transport.formatTimestamp(date);
            // NO_WRAP keeps the signature on one line, with no line breaks.
            return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Every Java platform must provide HmacSHA256, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
