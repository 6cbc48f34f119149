package com.callator.mobile.model.ad.trigger.events;

/** Kinds of events that may trigger an ad. */
public enum AdTriggerEventType {
    /**
     * Each AdTriggerEvent carries exactly one of these kinds.
     */
    AIRPLANE_ON, INCOMING_CALL_ENDED, OUTGOING_CALL_ENDED, OUTGOING_CALL_START, POWER_CONNECTED_DISCONNECTED,
    ROAMING, UNLOCK, WIFI_AVILABLE, WIFI_CONNECTED
}
