package com.callator.mobile.model;

/** Where the subscriber's registration stands. */
public enum RegistrationState {
    /**
     * Three states, with IN_PROGRESS between having no registration and having one.
     */
    NOT_REGISTERED, IN_PROGRESS, REGISTERED
}
