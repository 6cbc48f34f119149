package com.callator.mobile.sdk.exception;

/** The database could not be opened; unchecked, because callers catch it around plain DAO calls. */
public class DbOpenException extends RuntimeException {

    public DbOpenException(String message) {
        super(message);
    }
}
