package com.callator.mobile.sdk.exception;

/** A server error handed to the host application. */
public class ServiceException extends Exception {

    public ServiceException(Throwable cause) {
        // The cause must not be null; its message becomes this exception's message.
        super(cause.getMessage(), cause);
    }
}
