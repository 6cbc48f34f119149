package com.callator.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.callator.mobile.sdk.service.TrackingService;
import com.callator.mobile.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tracking events: stored by TrackingService, uploaded by TrackingSubmissionService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Jobs.WorkRecorder.class)
public class TrackingTest {

    private SdkApp sdk;

    @Before
    public void start() throws Exception {
        sdk = new SdkApp();
        sdk.register();
        Jobs.run();
        sdk.server.received.clear();
    }

    @After
    public void stop() {
        sdk.server.stop();
    }

    private long uploads() {
        return sdk.server.received.stream().filter(r -> r.startsWith("POST /tracking/")).count();
    }

    @Test
    public void trackedEventIsUploaded() throws Exception {
        Bundle params = new Bundle();
        params.putString("campaignId", "77");
        TrackingService.track(sdk.app, "my_event", params);

        assertTrue(Jobs.runUntil(() -> uploads() == 1));
        String body = sdk.server.received.get(sdk.server.received.indexOf("POST /tracking/v1/events") + 1);
        assertTrue(body, body.contains("\"eventId\":\"my_event\""));
        assertTrue(body, body.contains("\"properties\":{\"campaignId\":\"77\"}"));
    }

    @Test
    public void killSwitchAnswerStopsUploads() throws Exception {
        sdk.server.restError = "error.app.sleep";
        TrackingService.track(sdk.app, "first");
        assertTrue(Jobs.runUntil(AppUtils::isKilled));

        sdk.server.restError = null;
        TrackingService.track(sdk.app, "second");
        Jobs.run();

        assertNull(shadowOf(sdk.app).peekNextStartedService());
        assertEquals(1, uploads());
    }
}
