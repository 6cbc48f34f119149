package com.callator.mobile.model.ad.trigger.events;

import com.callator.mobile.sdk.model.DataObject;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/** One event that may trigger an ad, with its parameters. */
public class AdTriggerEvent extends DataObject {

    private final AdTriggerEventType type;
    /**
     * The time the event object was made, not a time passed in; it can't be changed.
     */
    private final Date date = new Date();
    /**
     * A LinkedHashMap keeps parameters in the order added. Adding a name again replaces its value
     * but keeps its place.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public AdTriggerEvent(AdTriggerEventType type) {
        this.type = type;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public AdTriggerEventType getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Returns the map itself, so changes through it change the event.
     */
    public Map<String, String> getParams() {
        return params;
    }
}
