package com.callator.mobile.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.callator.mobile.model.Ad;
import com.callator.mobile.sdk.activity.AdActivity;
import com.callator.mobile.service.AdDeliveryHelper;
import com.callator.mobile.service.AdService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;

/** The SDK's API for the host app: ads as bundles, their life cycle, and ads shown on request. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Jobs.WorkRecorder.class)
public class HostApiTest {

    @Rule
    public final SdkApp sdk = new SdkApp(SdkApp.Start.REGISTERED_ON_WIFI);
    private GetAdParams afterACall;

    @Before
    public void start() throws Exception {
        // getAd gives an end-of-call ad only with call parameters; null parameters give null, as
        // the first test checks.
        afterACall = new GetAdParams();
        afterACall.setCallDuration(60000L);
    }

    private Bundle lifecycle(Bundle state, String event) throws Exception {
        // adLifeCycle updates the bundle passed in, so the tests read the outcome from state.
        state.putString(CallatorService.adLifecycleKey, event);
        return CallatorService.adLifeCycle(sdk.app, state, false);
    }

    @Test
    public void getAdDescribesTheAdAndSharesItsFiles() throws Exception {
        sdk.server.offer(801, "Rate us", "o801.png", Offers.IMAGE, null);
        Offers.sync(sdk);

        Bundle ad = CallatorService.getAd(sdk.app, afterACall, "com.partner.app");

        // An offer with no fields is the server's default rating ad, so its hot key is R.
        assertEquals("R", ad.getString(CallatorService.hotKeyKey));
        assertArrayEquals(new String[] {"images_SINGLE"}, ad.getStringArray(CallatorService.resourceKeysKey));
        Uri uri = Uri.parse(ad.getStringArray(CallatorService.resourceUrisKey)[0]);
        File file = new AdDeliveryHelper(sdk.app).getCampaignResources(801).get("images_SINGLE");
        // Files are shared as FileProvider URIs under the app's files authority, in the same order
        // as resourceKeysKey.
        assertEquals(FileProvider.getUriForFile(sdk.app, "net.solroza.dialogsc.callator.files", file), uri);
        assertNull(CallatorService.getAd(sdk.app, null, null)); // no call: no end-of-call ad
    }

    @Test
    public void lifeCycleTakesARatingOnlyOnceDisplayedAndWithinOneToFive() throws Exception {
        sdk.server.offer(802, "Rate us", "o802.png", Offers.IMAGE, null);
        Offers.sync(sdk);
        Bundle state = CallatorService.getAd(sdk.app, afterACall, null);
        state.putInt(CallatorService.ratingKey, 4);

        // A rating given before DISPLAYED is ignored.
        lifecycle(state, "RATED_BY_USER");
        assertFalse(state.getBoolean(CallatorService.adEverActionedKey));
        lifecycle(state, "DISPLAYED");
        assertTrue(state.getBoolean(CallatorService.adEverDisplayedKey));
        // 7 is outside 1 to 5, so this rating is ignored too.
        state.putInt(CallatorService.ratingKey, 7);
        lifecycle(state, "RATED_BY_USER");
        assertFalse(state.getBoolean(CallatorService.adEverActionedKey));

        state.putInt(CallatorService.ratingKey, 4);
        lifecycle(state, "RATED_BY_USER");
        assertTrue(state.getBoolean(CallatorService.adEverActionedKey));
        Ad ad = new AdService(sdk.app).getAdByCampaignId(802L);
        // Taking the rating counts the ad's one view.
        assertEquals(1, ad.getViews());
        lifecycle(state, "CLOSED"); // already actioned: its view is not counted twice
        assertEquals(1, new AdService(sdk.app).getAdByCampaignId(802L).getViews());
    }

    @Test
    public void lifeCycleTakesAClickOnAnSmsAdByOpeningTheSmsApp() throws Exception {
        sdk.server.offer(805, "Text us", "o805.png", Offers.IMAGE, Collections.singletonMap("hotKey", "S"));
        Offers.sync(sdk);
        Bundle state = CallatorService.getAd(sdk.app, afterACall, null);
        lifecycle(state, "DISPLAYED");
        // Names the tapped file. The S hot key makes the click open the SMS app with
        // ACTION_SENDTO.
        state.putString(CallatorService.clickedResourceKey, "images_SINGLE");
        state.putString(CallatorService.adLifecycleKey, "CLICKED_BY_USER");

        CallatorService.adLifeCycle(sdk.app, state, true); // the host shows the ad in its running screen
        assertEquals(Intent.ACTION_SENDTO, shadowOf(sdk.app).getNextStartedActivity().getAction());
        assertTrue(state.getBoolean(CallatorService.adEverActionedKey));
    }

    @Test
    public void anInAppCampaignIsShownOnRequestAndOtherCampaignsAreNot() {
        Offers.link(sdk, 803, "8");
        Offers.link(sdk, 804, "11");
        Offers.sync(sdk);

        // Only trigger 8 campaigns are shown on request. 804 has trigger 11, so no screen starts.
        CallatorService.displayInAppCampaign("804");
        assertNull(Offers.awaitScreen());

        CallatorService.displayInAppCampaign("803");
        Activity screen = Offers.awaitScreen();
        assertEquals(AdActivity.class, screen.getClass());
        assertFalse(screen.isFinishing());
    }
}
