package com.callator.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;

import com.callator.mobile.model.Ad;
import com.callator.mobile.sdk.activity.AdActivity;
import com.callator.mobile.sdk.activity.BrowserActivity;
import com.callator.mobile.sdk.service.DownloadService;
import com.callator.mobile.service.AdService;
import com.callator.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;

/** Ads shown on the triggers that the SDK's receivers and hooks handle, and what the ad screen does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Jobs.WorkRecorder.class)
public class AdTriggersTest {

    private static final byte[] IMAGE = "png-bytes-of-the-offer".getBytes();

    private SdkApp sdk;

    @Before
    public void start() throws Exception {
        Jobs.clear();
        sdk = new SdkApp();
        sdk.register();
        onWifi();
    }

    /** The device is on Wi-Fi (ads that open links are kept for a connected device). */
    static void onWifi() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stop() {
        sdk.server.stop();
    }

    /** The server offers a link ad with an action button for the trigger, and the app syncs it. */
    private void offer(long campaignId, String trigger) {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("trigger", trigger);
        fields.put("hotKey", "G");
        fields.put("hotKeyData", "https://shop.example/offer" + campaignId);
        fields.put("buttonText", "Open");
        fields.put("openType", "1");
        sdk.server.offer(campaignId, "Offer " + campaignId, "o" + campaignId + ".png", IMAGE, fields);
        Jobs.runJob(DownloadService.class, new Intent(sdk.app, DownloadService.class));
        Jobs.clear(); // the sync's own follow-up jobs
    }

    private Activity broadcast(String action) {
        sdk.app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        Jobs.run();
        return Jobs.openStartedScreen();
    }

    @Test
    public void unlockShowsTheAdAndItsButtonOpensTheLink() {
        offer(601, "11");

        Activity screen = broadcast(Intent.ACTION_USER_PRESENT);

        assertEquals(AdActivity.class, screen.getClass());
        assertFalse(screen.isFinishing());
        assertNotNull(((ImageView) screen.findViewById(R.id.callator_img_ad)).getDrawable());
        Button action = screen.findViewById(R.id.callator_ad_action_button);
        assertEquals("Open", action.getText().toString());

        action.performClick();
        Intent browser = shadowOf(sdk.app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertTrue(browser.getStringExtra("url").startsWith("https://shop.example/offer601?ts="));
        Ad ad = new AdService(sdk.app).getAdByCampaignId(601L);
        assertEquals(Integer.valueOf(1), ad.getAdCurrentClicks());
    }
}
