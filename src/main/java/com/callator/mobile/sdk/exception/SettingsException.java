package com.callator.mobile.sdk.exception;

/** The stored settings could not be read or written. */
public class SettingsException extends Exception {

    public SettingsException(String message) {
        super(message);
    }
}
