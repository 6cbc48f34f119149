package com.callator.mobile.exception;

/** The server has suspended the account (code ER0011E). */
public class SuspendedException extends Exception {
}
