package com.callator.mobile.sdk;

/** State of the subscriber's account, as {@link CallatorService#getStatus} reports it. */
public enum AccountStatus {
    /**
     * StatusImpl reports null for the status until one of these is set.
     */
    NOT_REGISTERED, ACTIVE, DISABLED, TERMINATED
}
