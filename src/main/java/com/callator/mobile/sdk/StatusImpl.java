package com.callator.mobile.sdk;

/**
 * Package-private: only this package sets the status, and outside code sees the read-only Status.
 */
class StatusImpl implements Status {

    private AccountStatus accountStatus;

    @Override
    public AccountStatus getAccountStatus() {
        return accountStatus;
    }

    void setAccountStatus(AccountStatus accountStatus) {
        this.accountStatus = accountStatus;
    }

    @Override
    public String toString() {
        // Prints "null" rather than failing when no status is set.
        return String.valueOf(accountStatus);
    }
}
