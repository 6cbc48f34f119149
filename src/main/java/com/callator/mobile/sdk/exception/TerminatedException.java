package com.callator.mobile.sdk.exception;

/** The server has terminated the account. */
public class TerminatedException extends Exception {
}
