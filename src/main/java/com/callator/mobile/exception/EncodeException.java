package com.callator.mobile.exception;

/** A value could not be encrypted or decrypted; unchecked, as its callers treat it. */
public class EncodeException extends RuntimeException {

    public EncodeException(Throwable cause) {
        // Keeps the failure as the cause, so its stack trace survives.
        super(cause);
    }
}
