package com.callator.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.callator.mobile.sdk.CallatorService.CampaignEntry;
import com.callator.mobile.sdk.activity.AdActivity;
import com.callator.mobile.sdk.activity.MyOffersHistoryActivity;
import com.callator.mobile.sdk.activity.SavedAdActivity;
import com.callator.mobile.service.AdService;
import com.callator.sdk.R;

import net.solroza.dialogsc.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The inbox: ads that were shown are kept there, listed, favoured and shown again from the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Jobs.WorkRecorder.class)
public class InboxTest {

    /**
     * This rule registers the app and puts it on Wi-Fi before start() runs, so the link ad synced
     * below is kept.
     */
    @Rule
    public final SdkApp sdk = new SdkApp(SdkApp.Start.REGISTERED_ON_WIFI);

    @Before
    public void start() throws Exception {
        // Campaign 701 is offered with trigger "0" and synced before the call, so viewAd has an ad
        // to show.
        Offers.link(sdk, 701, "0");
        Offers.sync(sdk);
        GetAdParams afterACall = new GetAdParams();
        afterACall.setCallDuration(60000L); // trigger 0 is the end of a call that lasted long enough
        CallatorService.viewAd(sdk.app, afterACall); // shown once, it is kept in the inbox
        // The shown screen is opened and finished here, which drains the started screens, so each
        // test's awaitScreen finds only the screen that test starts.
        Offers.awaitScreen().finish();
    }

    @Test
    public void aShownAdIsInTheInboxAndFavouritesAreTheInAppInbox() {
        List<CampaignEntry> inbox = CallatorService.getInboxContents(false);
        assertEquals(1, inbox.size());
        assertEquals(701, inbox.get(0).getCampaignId());
        assertEquals("Offer 701", inbox.get(0).getOfferText());
        assertNotNull(inbox.get(0).getThumbnail());
        // Nothing is favoured yet, so the favourites count (true) is 0 while the inbox holds one
        // entry.
        assertEquals(0, CallatorService.getInboxCampaignCount(true));

        AdService ads = new AdService(sdk.app);
        ads.setFavourite(ads.getAdByCampaignId(701L), true);
        assertEquals(1, CallatorService.getInboxCampaignCount(true));
    }

    @Test
    public void anInboxEntryShowsItsCampaignAgain() {
        CallatorService.getInboxContents(false).get(0).displayCampaign();

        Activity screen = Offers.awaitScreen();
        assertEquals(AdActivity.class, screen.getClass());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theGalleryListsTheOffersAndATapShowsOne() {
        // viewGallery is given a set-up activity to start the history screen from.
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        CallatorService.viewGallery(host);
        Activity history = Offers.awaitScreen();
        assertEquals(MyOffersHistoryActivity.class, history.getClass());
        ListView list = history.findViewById(R.id.callator_offers_list);
        assertEquals("Offer 701", list.getAdapter().getItem(0));

        // The first row is the only offer, and tapping it opens that offer in SavedAdActivity.
        shadowOf(list).performItemClick(0);
        Activity gallery = Offers.awaitScreen();
        assertEquals(SavedAdActivity.class, gallery.getClass());
        assertFalse(gallery.isFinishing());
    }
}
