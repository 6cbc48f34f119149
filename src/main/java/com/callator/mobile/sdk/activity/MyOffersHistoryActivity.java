package com.callator.mobile.sdk.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.CallatorService.CampaignEntry;
import com.callator.sdk.R;

import java.util.List;

/** The user's saved offers; a tap shows the offer. */
public class MyOffersHistoryActivity extends AbstractActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.callator_activity_offers;
    }

    @Override
    protected void afterViews() {
        final List<CampaignEntry> offers = CallatorService.getInboxContents(false);
        String[] titles = new String[offers.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = offers.get(i).getOfferText();
        }
        ListView list = (ListView) findViewById(R.id.callator_offers_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                offers.get(position).displayCampaign();
            }
        });
    }
}
