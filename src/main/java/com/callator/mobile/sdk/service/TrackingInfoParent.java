package com.callator.mobile.sdk.service;

import com.google.gson.Gson;

import java.util.List;

/** The body sent to the tracking service: {"events":[...]}; toString gives the JSON. */
public class TrackingInfoParent {
    public List<TrackingInfo> events;

    @Override
    public String toString() {
        // Gson's field names become the JSON keys, so renaming a field changes the body sent.
        return new Gson().toJson(this);
    }
}
