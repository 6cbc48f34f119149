package com.callator.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.callator.mobile.dao.DeferredCampaignDao;
import com.callator.mobile.sdk.activity.BrowserActivity;
import com.callator.mobile.sdk.activity.OverlayAdActivity;
import com.callator.mobile.sdk.activity.TermsActivity;
import com.callator.mobile.sdk.service.ad.ShowAdService;
import com.callator.mobile.service.AdDeliveryHelper;
import com.callator.mobile.service.AdLogService;
import com.callator.mobile.service.AdService;
import com.callator.sdk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The ad screen: each kind of ad in its fragment (image ads: AdTriggersTest), and what its buttons do and log. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Jobs.WorkRecorder.class)
public class AdScreenTest {

    /**
     * Every test starts from SdkApp's REGISTERED_ON_WIFI state, so ads are synced without
     * registering here.
     */
    @Rule
    public final SdkApp sdk = new SdkApp(SdkApp.Start.REGISTERED_ON_WIFI);

    /** The app shows the in-app campaign, as the host app asks for it. */
    private Activity show(long campaignId) {
        CallatorService.displayInAppCampaign(String.valueOf(campaignId));
        return Offers.awaitScreen();
    }

    /**
     * Every ad gets trigger 8, the value displayInAppCampaign shows. The pairs are put after it,
     * so a pair can replace it. A trailing key with no value is dropped: fields("a", "1", "b")
     * gives only trigger and a.
     */
    private static Map<String, String> fields(String... pairs) {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("trigger", "8");
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            fields.put(pairs[i], pairs[i + 1]);
        }
        return fields;
    }

    /** What the ad screen logged for the ad when it was closed. */
    private Bundle displayLogged(Activity screen) {
        // The ad_display event is read only after the screens are closed and this one is
        // destroyed, since it is logged at close.
        Jobs.closeScreens();
        assertTrue(screen.isDestroyed());
        return Jobs.tracked("ad_display");
    }

    @Test
    public void videoAndWebPageAdsShowInTheirFragments() {
        // The folder part of the file name, videos_SINGLE, becomes the resource key that the
        // assertion below looks up.
        sdk.server.offer(902, "Video", Collections.singletonMap("videos_SINGLE/v902.mp4", "mp4".getBytes()),
                fields("adType", "VIDEO", "muteButtonContentColor", "FF0000"));
        sdk.server.offer(903, "Web", "o903.png", Offers.IMAGE, fields("adType", "WEB_VIEW", "webViewUrl", "https://shop.example/page"));
        Offers.sync(sdk);

        VideoView video = show(902).findViewById(R.id.callator_video_ad);
        File file = new AdDeliveryHelper(sdk.app).getResourceFileForKey(902L, "videos_SINGLE");
        // The video must play from the FileProvider URI of the stored file, not from a plain file
        // path.
        assertEquals(FileProvider.getUriForFile(sdk.app, "net.solroza.dialogsc.callator.files", file).toString(),
                shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());

        WebView page = show(903).findViewById(R.id.callator_web_ad);
        assertEquals("https://shop.example/page", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void animatedGifAndWebmShowAfterACallAndCloseOnCancel() throws Exception {
        ShowAdService.showAnimatedGifAfterEoc(sdk.app, "promo.gif");
        Activity gif = Offers.awaitScreen();
        // The GIF is not a downloaded file; the page loads it by name from the app's raw
        // resources.
        String page = shadowOf((WebView) gif.findViewById(R.id.callator_web_ad)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<img src = \"file:///android_res/raw/promo.gif\""));

        File clip = new File(sdk.app.getFilesDir(), "clip.webm");
        // Only the file's URI is checked below, so a few bytes are enough for the file to exist.
        Files.write(clip.toPath(), new byte[] {0x1A, 0x45, (byte) 0xDF, (byte) 0xA3});
        ShowAdService.showWebmAfterEoc(sdk.app, Uri.fromFile(clip).toString());
        Activity webm = Offers.awaitScreen();
        VideoView video = webm.findViewById(R.id.callator_video_ad);
        assertEquals(Uri.fromFile(clip).toString(), shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());

        // Cancel only starts finishing the screen, so the test checks isFinishing, not
        // isDestroyed.
        webm.findViewById(R.id.callator_cancel_ad).performClick();
        assertTrue(webm.isFinishing());
    }

    @Test
    public void actionButtonOpensTheLinkInTheAppAndTheClickIsLogged() {
        Offers.link(sdk, 911, "8");
        Offers.sync(sdk);
        Activity screen = show(911);
        // For a link ad, the opt-out fragment container holds exactly one child.
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.callator_opt_out_fragment_container)).getChildCount());

        screen.findViewById(R.id.callator_ad_action_button).performClick();
        Activity browser = Jobs.openStartedScreen();
        assertEquals(BrowserActivity.class, browser.getClass());
        String url = shadowOf((WebView) browser.findViewById(R.id.callator_web_view)).getLastLoadedUrl();
        // Only the prefix is compared, so whatever follows ts= is not pinned by this test.
        assertTrue(url, url.startsWith("https://shop.example/offer911?ts="));

        Bundle logged = displayLogged(screen);
        assertTrue(logged.getBoolean("clicked"));
        assertTrue(logged.getBoolean("executed"));
        assertEquals("URI", logged.getString("target"));
        // The click also stamps the action date on campaign 911's first ad log.
        assertNotNull(new AdLogService(sdk.app).getAdLogs(911L).get(0).getDateOfAction());
    }

    @Test
    public void eachRatingBarTakesTheRatingClosesTheAdAndLogsIt() {
        Offers.link(sdk, 921, "8", "hotKey", "R", "rateType", "STAR", "buttonText", "");
        Offers.link(sdk, 922, "8", "hotKey", "R", "rateType", "SMILEY", "buttonText", "");
        Offers.sync(sdk);
        // Each row holds the campaign, the bar that must show, the bar that must stay hidden, and
        // the logged rating.
        Object[][] bars = {
                {921L, R.id.callator_rating_star_ratingbar, R.id.callator_rating_face_ratingbar, "4"},
                {922L, R.id.callator_rating_face_ratingbar, R.id.callator_rating_star_ratingbar, "2"},
        };
        for (Object[] bar : bars) {
            Activity screen = show((Long) bar[0]);
            assertEquals(View.GONE, screen.findViewById((Integer) bar[2]).getVisibility());
            ViewGroup shown = screen.findViewById((Integer) bar[1]);
            // Stars count from 1 at ratingbutton_0, so ratingbutton_3 logs "4". The smiley bar's
            // child at index 1 logs "2".
            if (bar[1].equals(R.id.callator_rating_star_ratingbar)) {
                screen.findViewById(R.id.callator_ratingbutton_3).performClick();
            } else {
                shown.getChildAt(1).performClick();
            }
            assertTrue(screen.isFinishing());

            Bundle logged = displayLogged(screen);
            assertEquals(bar[3], logged.getString("decorationValue"));
            assertTrue(logged.getBoolean("clicked"));
        }
    }

    @Test
    public void closeButtonClosesTheAdAndItsDismissalIsLogged() {
        Offers.link(sdk, 931, "8");
        Offers.sync(sdk);
        Activity screen = show(931);

        screen.findViewById(R.id.callator_cancel_ad).performClick();

        assertTrue(screen.isFinishing());
        Bundle logged = displayLogged(screen);
        assertTrue(logged.getBoolean("dismissWithX"));
        assertFalse(logged.getBoolean("clicked"));
        // A dismissal with X still counts one view of the ad.
        assertEquals(1, new AdService(sdk.app).getAdByCampaignId(931L).getViews());
    }

    @Test
    public void postponeDefersTheAdWhenItAllowsThatAndIsLogged() {
        Offers.link(sdk, 941, "8");
        Offers.link(sdk, 942, "8", "adDelayTimerEnabled", "true");
        Offers.sync(sdk);
        // Without adDelayTimerEnabled the postpone button is hidden, so only campaign 942 can be
        // deferred.
        assertEquals(View.GONE, show(941).findViewById(R.id.callator_postpone_ad).getVisibility());
        Activity screen = show(942);

        screen.findViewById(R.id.callator_postpone_ad).performClick();

        assertTrue(screen.isFinishing());
        // Postponing stores exactly one deferred entry for the campaign.
        assertEquals(1, new DeferredCampaignDao(sdk.app).getByCampaignId(942L).size());
        assertTrue(displayLogged(screen).getBoolean("dismissWithDelay"));
    }

    @Test
    public void termsButtonShowsTheAdsTermsOnlyWhenItHasThem() throws Exception {
        Offers.link(sdk, 951, "8");
        Map<String, byte[]> withTerms = new HashMap<String, byte[]>();
        withTerms.put("images_SINGLE/o952.png", Offers.IMAGE);
        withTerms.put("documents_TERMS/t952.html", "<p>Terms of offer 952</p>".getBytes());
        sdk.server.offer(952, "Offer 952", withTerms, fields()); // the server's default, a rating ad
        Offers.sync(sdk);
        assertEquals(View.GONE, show(951).findViewById(R.id.callator_terms_button).getVisibility());

        show(952).findViewById(R.id.callator_terms_button).performClick();

        Activity shown = Jobs.openStartedScreen();
        assertEquals(TermsActivity.class, shown.getClass());
        File terms = new AdDeliveryHelper(sdk.app).getResourceFileForKey(952L, "documents_TERMS");
        assertEquals("file://" + terms.getAbsolutePath(),
                shadowOf((WebView) shown.findViewById(R.id.callator_web_view)).getLastLoadedUrl());
    }

    @Test
    public void overlayAdCoversPartOfTheScreenAndATapAroundItClosesIt() {
        Offers.link(sdk, 961, "8", "overlaySize", "50", "ratio", "1.0");
        Offers.sync(sdk);
        Activity screen = show(961);

        assertEquals(OverlayAdActivity.class, screen.getClass());
        View ad = screen.findViewById(R.id.callator_ad_root);
        // overlaySize 50 makes the ad half the display width, rounded, and ratio 1.0 makes its
        // height equal to that. On a 1080-pixel-wide display both are 540.
        int width = Math.round(screen.getResources().getDisplayMetrics().widthPixels * 0.5f);
        assertEquals(width, ad.getLayoutParams().width);
        assertEquals(width, ad.getLayoutParams().height);
        ((View) ad.getParent()).performClick();
        assertTrue(screen.isFinishing());
    }
}
