package com.callator.mobile.sdk.service;

import java.util.Map;

/** One tracking event, as sent to the tracking service (JSON). */
public class TrackingInfo {
    public String eventId;
    public String subscriberUuid;
    public String appUuid;
    public String eventUtcTime;
    public String timeZone;
    public Map<String, Object> properties;
    /**
     * The connection and context objects start non-null, so callers fill in their fields directly.
     * properties is null unless set.
     */
    public TrackingInfoConnection connection = new TrackingInfoConnection();
    public TrackingInfoContext context = new TrackingInfoContext();
}
