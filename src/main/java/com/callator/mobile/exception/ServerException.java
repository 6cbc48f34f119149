package com.callator.mobile.exception;

import com.callator.mobile.soap.response.BaseSoapResponse;

/** The server answered with an error status. */
public class ServerException extends Exception {

    /**
     * Null when built from a message only.
     */
    private BaseSoapResponse response;

    public ServerException(String message) {
        super(message);
    }

    public ServerException(BaseSoapResponse response) {
        // The status code becomes the message. The response and its status must not be null.
        super(response.getResponseStatus().getCode());
        this.response = response;
    }

    public BaseSoapResponse getResponse() {
        return response;
    }
}
