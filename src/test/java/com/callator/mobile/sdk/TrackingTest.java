package com.callator.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.callator.mobile.sdk.service.TrackingService;
import com.callator.mobile.utils.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tracking events: stored by TrackingService, uploaded by TrackingSubmissionService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Jobs.WorkRecorder.class)
public class TrackingTest {

    @Rule
    public final SdkApp sdk = new SdkApp(SdkApp.Start.REGISTERED_AND_SETTLED);

    /**
     * Only request lines are counted, one per upload, and bodies are not.
     */
    private long uploads() {
        return sdk.server.received.stream().filter(r -> r.startsWith("POST /tracking/")).count();
    }

    @Test
    public void trackedEventIsUploaded() throws Exception {
        Bundle params = new Bundle();
        params.putString("campaignId", "77");
        TrackingService.track(sdk.app, "my_event", params);

        assertTrue(Jobs.runUntil(() -> uploads() == 1));
        // The recorded entries hold each request line followed by its body, so the body is the
        // very next entry.
        String body = sdk.server.received.get(sdk.server.received.indexOf("POST /tracking/v1/events") + 1);
        assertTrue(body, body.contains("\"eventId\":\"my_event\""));
        assertTrue(body, body.contains("\"properties\":{\"campaignId\":\"77\"}"));
    }

    @Test
    public void killSwitchAnswerStopsUploads() throws Exception {
        // This error answer switches the SDK into its killed state.
        sdk.server.restError = "error.app.sleep";
        TrackingService.track(sdk.app, "first");
        assertTrue(Jobs.runUntil(AppUtils::isKilled));

        sdk.server.restError = null;
        TrackingService.track(sdk.app, "second");
        Jobs.run();

        // Once killed, no service is started and the upload count stays at the single first
        // attempt.
        assertNull(shadowOf(sdk.app).peekNextStartedService());
        assertEquals(1, uploads());
    }
}
