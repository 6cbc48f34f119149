package com.callator.mobile.service;

import android.content.Context;
import android.os.Bundle;

import com.callator.mobile.dao.AdEventLogger;
import com.callator.mobile.model.ad.trigger.events.AdTriggerEvent;
import com.callator.mobile.sdk.service.TrackingService;
import com.callator.mobile.soap.Transport;

import java.util.Map;

/** Reports the stored trigger events to tracking ("ad_trigger_event"), then forgets them. */
public class AdTriggerProcessor {

    private final Context context;

    public AdTriggerProcessor(Context context) {
        this.context = context;
    }

    public void process() {
        AdEventLogger logger = new AdEventLogger(context);
        for (AdTriggerEvent event : logger.getEvents()) {
            Bundle params = new Bundle();
            // type and time are put first, so an event param of the same name replaces them.
            params.putString("type", event.getType().name());
            params.putString("time", Transport.formatTimestamp(event.getDate()));
            for (Map.Entry<String, String> param : event.getParams().entrySet()) {
                params.putString(param.getKey(), param.getValue());
            }
            // Each event is removed right after it is tracked, so a failure partway leaves only
            // the untracked ones stored.
            TrackingService.track(context, "ad_trigger_event", params);
            logger.removeEvent(event);
        }
    }
}
