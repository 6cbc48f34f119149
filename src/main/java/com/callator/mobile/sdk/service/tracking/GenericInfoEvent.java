package com.callator.mobile.sdk.service.tracking;

/** A tracking event's name, with the connection and subscriber it happened under. */
public class GenericInfoEvent {

    private final String name;
    private final ConnectivityStateEx connectivity;
    private final String subscriberId;

    /**
     * All fields are final, so an event never changes once it is built.
     */
    public GenericInfoEvent(String name, ConnectivityStateEx connectivity, String subscriberId) {
        this.name = name;
        this.connectivity = connectivity;
        this.subscriberId = subscriberId;
    }

    public String getName() {
        return name;
    }

    public String getSubscriberId() {
        return subscriberId;
    }
}
