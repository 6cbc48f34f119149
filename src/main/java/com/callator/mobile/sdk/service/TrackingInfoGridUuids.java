package com.callator.mobile.sdk.service;

/** The masked coordinates of an event. */
public class TrackingInfoGridUuids {
    /**
     * Held as strings, as they are sent.
     */
    public final String lat;
    public final String lon;

    public TrackingInfoGridUuids(String lat, String lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
