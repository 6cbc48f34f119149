package com.callator.mobile.dao;

import android.content.ContentValues;
import android.content.Context;

import com.callator.mobile.model.DeferredCampaignInfo;

import java.util.List;

/** Campaigns whose showing was put off. */
public class DeferredCampaignDao extends BaseDao<DeferredCampaignInfo> {

    public DeferredCampaignDao(Context context) {
        super(context, "deferredcampaigns", DeferredCampaignInfo.class);
    }

    @Override
    protected void columns(DeferredCampaignInfo info, ContentValues values) {
        // Only the campaign ID is a query column; several records may share it.
        values.put("campaign_id", info.getAdCampaignId());
    }

    /**
     * Identical to updateDeferredCampaign: a record with no ID is inserted, and one with an ID is
     * updated.
     */
    public void save(DeferredCampaignInfo info) {
        super.save(info);
    }

    public void updateDeferredCampaign(DeferredCampaignInfo info) {
        super.save(info);
    }

    public List<DeferredCampaignInfo> getDeferredCampaigns() {
        return query(null);
    }

    public List<DeferredCampaignInfo> getByCampaignId(Long campaignId) {
        // Every record with this campaign ID, in ID order.
        return query("campaign_id = ?", String.valueOf(campaignId));
    }
}
