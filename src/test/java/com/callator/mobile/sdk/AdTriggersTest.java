package com.callator.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;

import com.callator.mobile.model.Ad;
import com.callator.mobile.sdk.activity.AdActivity;
import com.callator.mobile.sdk.activity.BrowserActivity;
import com.callator.mobile.service.AdService;
import com.callator.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Ads shown on the triggers that the SDK's receivers and hooks handle, and what the ad screen does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Jobs.WorkRecorder.class)
public class AdTriggersTest {

    private SdkApp sdk;

    @Before
    public void start() throws Exception {
        Jobs.clear();
        sdk = new SdkApp();
        sdk.register();
        Offers.onWifi();
    }

    @After
    public void stop() {
        sdk.server.stop();
    }

    private Activity broadcast(String action) {
        sdk.app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        Jobs.run();
        return Jobs.openStartedScreen();
    }

    @Test
    public void unlockShowsTheAdAndItsButtonOpensTheLink() {
        Offers.link(sdk, 601, "11");
        Offers.sync(sdk);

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

    @Test
    public void chargerUnpluggedShowsItsAdAndNotAnUnlockAd() {
        Offers.link(sdk, 602, "11");
        Offers.link(sdk, 603, "3");
        Offers.sync(sdk);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2)); // charger events right after boot don't count

        Activity screen = broadcast(Intent.ACTION_POWER_DISCONNECTED);

        assertEquals(AdActivity.class, screen.getClass());
        long shown = screen.getIntent().getLongExtra(AdActivity.EXTRA_AD_LOCAL_ID, -1);
        assertEquals(Long.valueOf(603), new AdService(sdk.app).getAdById(shown).getCampaignId());
    }
}
