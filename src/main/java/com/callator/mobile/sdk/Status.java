package com.callator.mobile.sdk;

/** The SDK's status, as {@link CallatorService#getStatus} reports it. */
public interface Status {
    /**
     * May return null when no status was ever set.
     */
    AccountStatus getAccountStatus();
}
