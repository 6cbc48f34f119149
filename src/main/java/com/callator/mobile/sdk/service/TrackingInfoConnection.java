package com.callator.mobile.sdk.service;

/** The connection an event happened on: its type, operator and details. */
public class TrackingInfoConnection {
    /**
     * Each field is null when not set.
     */
    public String type;
    public String network;
    public String details;
}
