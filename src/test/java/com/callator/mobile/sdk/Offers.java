package com.callator.mobile.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.callator.mobile.sdk.service.DownloadService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;

/** Offers that the stand-in ad server makes and the app syncs, on a device that is on Wi-Fi. */
final class Offers {

    /**
     * Every offer gets the same image bytes; tests check only that a thumbnail exists.
     */
    static final byte[] IMAGE = "png-bytes-of-the-offer".getBytes();

    private Offers() {
    }

    /** The device is on Wi-Fi (ads that open links are kept only for a connected device). */
    static void onWifi() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The network is Wi-Fi, subtype 0, available and connected.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A link ad with an action button for the trigger type; more delivery fields as pairs. */
    static void link(SdkApp sdk, long campaignId, String trigger, String... more) {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("trigger", trigger);
        fields.put("hotKey", "G");
        fields.put("hotKeyData", "https://shop.example/offer" + campaignId);
        fields.put("buttonText", "Open");
        fields.put("openType", "1");
        // Items are read as key then value. An unpaired last item is ignored, and a pair overrides
        // a default above, e.g. "trigger", "2".
        for (int i = 0; i + 1 < more.length; i += 2) {
            fields.put(more[i], more[i + 1]);
        }
        // Campaign 701 gives the text "Offer 701" and the image name "o701.png".
        sdk.server.offer(campaignId, "Offer " + campaignId, "o" + campaignId + ".png", IMAGE, fields);
    }

    /** The app syncs what the server offers; the sync's own follow-up jobs are left out. */
    static void sync(SdkApp sdk) {
        // DownloadService is run directly instead of through the scheduler.
        Jobs.runJob(DownloadService.class, new Intent(sdk.app, DownloadService.class));
        Jobs.clear();
    }

    /** Waits (up to 5 s) for work that a background thread hands on, runs it and opens the screen. */
    static Activity awaitScreen() {
        long end = System.currentTimeMillis() + 5000;
        Activity screen;
        do {
            Jobs.run();
            screen = Jobs.openStartedScreen();
        } while (screen == null && System.currentTimeMillis() < end && pause());
        return screen;
    }

    private static boolean pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the loop goes on until the deadline.
            Thread.currentThread().interrupt();
        }
        return true;
    }
}
