package com.callator.mobile.dao;

import android.content.ContentValues;
import android.content.Context;

import com.callator.mobile.model.AdLog;

import java.util.List;

/** The ad logs, kept until the server has them. */
public class AdLogDao extends BaseDao<AdLog> {

    public AdLogDao(Context context) {
        super(context, "adlogs", AdLog.class);
    }

    @Override
    protected void columns(AdLog log, ContentValues values) {
        values.put("campaign_id", log.getCampaignId());
        // The sent flag is copied into its column only on save, so the sent and unsent queries see
        // a change only after the log is saved again.
        values.put("sent", log.isSent() ? 1 : 0);
    }

    public void saveAdLog(AdLog log) {
        save(log);
    }

    public void updateAdLog(AdLog log) {
        // Same as saveAdLog: a log with no ID is inserted instead.
        save(log);
    }

    public AdLog getAdLog(Long id) {
        return findById(id);
    }

    public List<AdLog> getAdLogs(long campaignId) {
        return query("campaign_id = ?", String.valueOf(campaignId));
    }

    public List<AdLog> getUnsentAdLogs() {
        return query("sent = 0");
    }

    public List<AdLog> getSentAdLogs() {
        return query("sent = 1");
    }

    public void deleteAdLogs(List<AdLog> logs) {
        for (AdLog log : logs) {
            delete(log);
        }
    }
}
