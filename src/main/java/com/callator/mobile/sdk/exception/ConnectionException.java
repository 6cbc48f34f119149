package com.callator.mobile.sdk.exception;

/**
 * A request to the server could not be made or was refused. The message "401" marks a failed
 * authentication.
 */
public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }

    /**
     * True only when the message is exactly "401"; other codes and a null message are not auth
     * failures.
     */
    public boolean isAuthFailure() {
        return "401".equals(getMessage());
    }
}
