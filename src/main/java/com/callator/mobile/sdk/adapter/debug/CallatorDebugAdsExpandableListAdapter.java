package com.callator.mobile.sdk.adapter.debug;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.callator.mobile.model.Ad;

import java.util.List;

/** The debug list of ads: one group per ad (campaign id and offer), its details as the child. */
public class CallatorDebugAdsExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<Ad> ads;

    public CallatorDebugAdsExpandableListAdapter(Context context, List<Ad> ads) {
        this.context = context;
        this.ads = ads;
    }

    @Override
    public int getGroupCount() {
        return ads.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each ad has exactly one child row, which holds its details.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return ads.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is the ad itself, the same object as the group.
        return ads.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids. hasStableIds is false because they shift when the list changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Ad ad = ads.get(groupPosition);
        return text(convertView, ad.getCampaignId() + " " + ad.getOfferText());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Ad ad = ads.get(groupPosition);
        // %d needs getViews to return an integral number, and getAdTriggerTypes must not return
        // null; otherwise building the row throws.
        return text(convertView, String.format("type %s, hot key %s, views %d, ends %s, triggers %d",
                ad.getAdType(), ad.getHotKey(), ad.getViews(), ad.getAdEnd(), ad.getAdTriggerTypes().size()));
    }

    private View text(View convertView, String text) {
        // Reuses the recycled view only when it is a TextView; otherwise a new one is made.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(text);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Detail rows only show text and can't be selected.
        return false;
    }
}
