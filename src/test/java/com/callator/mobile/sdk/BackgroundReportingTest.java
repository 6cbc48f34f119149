package com.callator.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.callator.mobile.sdk.service.AdTriggerEventsService;
import com.callator.mobile.sdk.service.SBSTService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** What the SDK reports by itself: SIM details, the ping, and the trigger events of ended calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Jobs.WorkRecorder.class)
public class BackgroundReportingTest {

    @Rule
    public final SdkApp sdk = new SdkApp(SdkApp.Start.REGISTERED_AND_SETTLED, Manifest.permission.READ_PHONE_STATE);

    /**
     * Takes the entry after each request line starting with the given text as its body; stopping
     * one short keeps i + 1 in range, and the copy fixes the list while requests may still arrive.
     */
    private String bodiesOf(String request) {
        List<String> received = new ArrayList<String>(sdk.server.received);
        return IntStream.range(0, received.size() - 1).filter(i -> received.get(i).startsWith(request))
                .mapToObj(i -> received.get(i + 1)).collect(Collectors.joining("\n"));
    }

    private void useSim(String mcc, String mnc) {
        TelephonyManager telephony = sdk.app.getSystemService(TelephonyManager.class);
        // Subscription 1 resolves to the same TelephonyManager the SDK already uses.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(1, telephony);
        shadowOf(sdk.app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setMcc(mcc).setMnc(mnc).buildSubscriptionInfo());
    }

    /**
     * Returns the running total of SIM updates sent, not just those from this call.
     */
    private long simUpdates() throws Exception {
        SBSTService.track(sdk.app);
        Jobs.run();
        return sdk.server.received.stream().filter(r -> r.startsWith("PUT /subscribers/")).count();
    }

    @Test
    public void simDetailsAreSentWhenTheyChange() throws Exception {
        useSim("234", "15");
        assertEquals(1, simUpdates());
        // opCoId is the mcc followed by the mnc: "234" and "15" give "23415".
        assertTrue(bodiesOf("PUT /subscribers/").contains("\"opCoId\":\"23415\""));
        // The same SIM again leaves the total at 1: nothing is resent.
        assertEquals(1, simUpdates());

        useSim("262", "01");
        assertEquals(2, simUpdates());
    }

    @Test
    public void updateSendsThePing() throws Exception {
        CallatorService.update();

        // The ping goes out asynchronously, so jobs run until it arrives.
        assertTrue(Jobs.runUntil(() -> sdk.server.received.stream().anyMatch(r -> r.startsWith("POST /ping"))));
        String ping = bodiesOf("POST /ping");
        assertTrue(ping, ping.contains("\"serviceEnabled\":\"true\""));
        assertTrue(ping, ping.contains("\"killedApkVersion\":\"-1\""));
    }

    @Test
    public void endedCallIsReportedAsTriggerEvent() throws Exception {
        TelephonyManager telephony = sdk.app.getSystemService(TelephonyManager.class);
        // Off-hook straight to idle, with no ringing before, is a call the device made.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);

        AdTriggerEventsService.track(sdk.app);

        assertTrue(Jobs.runUntil(() -> bodiesOf("POST /tracking/").contains("\"type\":\"OUTGOING_CALL_ENDED\"")));
    }
}
