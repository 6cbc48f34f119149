package com.callator.mobile.sdk.exception;

/** The SIM card needed for a request is not there. */
public class SimCardException extends Exception {
}
