package com.callator.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callator.mobile.model.Ad;
import com.callator.mobile.sdk.dao.AdSystemSettingsDao;
import com.callator.mobile.service.AdService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push: the token is sent to the ad server; messages' commands reach the SDK's jobs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Jobs.WorkRecorder.class)
public class PushTest {

    /**
     * Registration's own work has already run and server.received is empty, so the requests
     * checked here come from the test.
     */
    @Rule
    public final SdkApp sdk = new SdkApp(SdkApp.Start.REGISTERED_AND_SETTLED);

    /**
     * Type "1" downloads the listed campaigns and type "3" removes them, as
     * downloadAndTerminateCommands shows.
     */
    private static Map<String, String> message(String type, String cids) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("proto.info", "1,callator");
        m.put("callator.rid", "req-1");
        m.put("callator.t", type);
        m.put("callator.cids", cids);
        return m;
    }

    private List<Ad> ads() {
        return new AdService(sdk.app).getAllAds();
    }

    @Test
    public void registeredTokenIsSentToTheServer() throws Exception {
        // The token is sent by enqueued work, hence runUntil below.
        CallatorService.registerPushToken("token-123");

        assertTrue(Jobs.runUntil(() -> sdk.server.received.stream().anyMatch(r -> r.contains("\"pushToken\":\"token-123\""))));
        // The token goes to the server as a PUT on the subscriber's resource.
        assertTrue(sdk.server.received.stream().anyMatch(r -> r.startsWith("PUT /subscribers/")));
        assertEquals("COMPLETE", new AdSystemSettingsDao(sdk.app).getCloudMessagingRegistrationState());
    }

    @Test
    public void downloadAndTerminateCommands() throws Exception {
        // The offer comes first, so the download command has something to fetch.
        sdk.server.offer(701, "Pushed", "p.png", "png".getBytes(), null);

        assertTrue(CallatorService.processPushMessage(message("1", "701")));
        assertTrue(Jobs.runUntil(() -> ads().size() == 1));

        assertTrue(CallatorService.processPushMessage(message("3", "701")));
        assertTrue(Jobs.runUntil(() -> ads().isEmpty()));
    }

    @Test
    public void foreignMessagesAreLeftToTheHost() {
        Map<String, String> m = message("1", "701");
        m.remove("callator.rid");
        // Without the request id, the message is not the SDK's, and false leaves it to the host.
        assertFalse(CallatorService.processPushMessage(m));
    }
}
