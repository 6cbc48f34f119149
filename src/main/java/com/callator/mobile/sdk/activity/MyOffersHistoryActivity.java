package com.callator.mobile.sdk.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.CallatorService.CampaignEntry;
import com.callator.sdk.R;

import java.util.List;

/**
 * The user's saved offers (the inbox), most recently seen first; a tap shows the offers in the
 * gallery (SavedAdActivity) from the one tapped. The list is read again whenever the screen comes
 * back, as an offer deleted in the gallery returns here.
 */
public class MyOffersHistoryActivity extends AbstractActivity {

    private ListView list;
    /**
     * Kept in step with the list's rows, so row i is campaignIds[i].
     */
    private long[] campaignIds = new long[0];

    @Override
    protected int getLayoutId() {
        return R.layout.callator_activity_offers;
    }

    @Override
    protected void afterViews() {
        list = (ListView) findViewById(R.id.callator_offers_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes every id, not just the tapped one, so the gallery can move through all
                // the offers from that position.
                SavedAdActivity.showAdFromGallery(MyOffersHistoryActivity.this, position, campaignIds);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<CampaignEntry> offers = CallatorService.getInboxContents(false);
        String[] titles = new String[offers.size()];
        // A fresh array replaces the old one, so a click always finds ids that match the adapter
        // set below.
        campaignIds = new long[offers.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = offers.get(i).getOfferText();
            campaignIds[i] = offers.get(i).getCampaignId();
        }
        // A new adapter on every resume; each row is the plain offer text.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }
}
