package com.callator.mobile.dao;

import android.content.ContentValues;
import android.content.Context;

import com.callator.mobile.model.ad.trigger.events.AdTriggerEvent;

import java.util.List;

/** Keeps the events that may trigger ads, until {@link com.callator.mobile.service.AdTriggerProcessor} reports them. */
public class AdEventLogger extends BaseDao<AdTriggerEvent> {

    public AdEventLogger(Context context) {
        super(context, "adtriggerevents", AdTriggerEvent.class);
    }

    /**
     * No query columns: events are only listed in full and deleted by ID.
     */
    @Override
    protected void columns(AdTriggerEvent event, ContentValues values) {
    }

    public void addEvent(AdTriggerEvent event) {
        save(event);
    }

    public List<AdTriggerEvent> getEvents() {
        // Every stored event, oldest first in ID order.
        return query(null);
    }

    public void removeEvent(AdTriggerEvent event) {
        delete(event);
    }
}
