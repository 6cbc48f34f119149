package com.callator.mobile.sdk.service;

/** Where an event happened: the app, the SDK, the device and the (masked) place. */
public class TrackingInfoContext {
    public String eventKey;
    public String channel;
    public String clientName;
    public String clientPackage;
    public String clientPlatform;
    public String clientPlatformVersion;
    public String clientVersion;
    public String sdkVersion;
    public String make;
    public String model;
    /**
     * Null unless a place is known and set.
     */
    public TrackingInfoGridUuids gridUuids;
}
