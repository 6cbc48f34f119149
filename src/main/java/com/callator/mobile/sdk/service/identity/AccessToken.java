package com.callator.mobile.sdk.service.identity;

import java.util.Date;

/**
 * Response class for the identity bearer token request
 */
public class AccessToken {

    /**
     * Absolute expiry in epoch milliseconds, computed on the device from expires_in; 0 means no
     * expiry is known and the token never expires by time.
     */
    public long expires_at_rendered;    // client side

    /**
     * Token lifetime in seconds as returned by the server.
     */
    public long expires_in;
    public String access_token;
    public String token_type;

    @Override
    public String toString() {
        // the token value itself is masked, this text ends up in logs
        return String.format("%s [%s, %s, %d, %s]", super.toString(),
                (access_token == null ? "null" : "***"), token_type, expires_in,
                (expires_at_rendered == 0 ? "0" : new Date(expires_at_rendered).toString())
                );
    }
}
