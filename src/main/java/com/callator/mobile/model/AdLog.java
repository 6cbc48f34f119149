package com.callator.mobile.model;

import com.callator.mobile.sdk.model.DataObject;

import java.util.Date;

/** One showing of an ad and what the user did with it; sent to the server with getAdverts. */
public class AdLog extends DataObject {

    private Long campaignId;
    private Long adId;
    private Date dateOfView;
    private Date dateOfAction;
    private Date dateOfSave;
    private String hotKeyData;
    private Long adViewDuration;
    private boolean adSaved;
    /**
     * Starts false; only setSent changes it.
     */
    private boolean sent;

    /**
     * The view time is taken as now, when the log is made.
     */
    public static AdLog createAdLog(Ad ad) {
        return createAdLog(ad, new Date());
    }

    /**
     * Only the campaign id, ad id and view date are set here. Action, save, hot key data and
     * duration stay null, and adSaved and sent stay false, until their setters fill them.
     */
    public static AdLog createAdLog(Ad ad, Date dateOfView) {
        AdLog log = new AdLog();
        log.campaignId = ad.getCampaignId();
        log.adId = ad.getAdId();
        log.dateOfView = dateOfView;
        return log;
    }

    public Long getCampaignId() {
        return campaignId;
    }

    public Long getAdId() {
        return adId;
    }

    public Date getDateOfView() {
        return dateOfView;
    }

    public Date getDateOfAction() {
        return dateOfAction;
    }

    public void setDateOfAction(Date dateOfAction) {
        this.dateOfAction = dateOfAction;
    }

    public Date getDateOfSave() {
        return dateOfSave;
    }

    public void setDateOfSave(Date dateOfSave) {
        this.dateOfSave = dateOfSave;
    }

    public String getHotKeyData() {
        return hotKeyData;
    }

    public void setHotKeyData(String hotKeyData) {
        this.hotKeyData = hotKeyData;
    }

    public Long getAdViewDuration() {
        return adViewDuration;
    }

    public void setAdViewDuration(Long adViewDuration) {
        this.adViewDuration = adViewDuration;
    }

    public boolean isAdSaved() {
        return adSaved;
    }

    public void setAdSaved(boolean adSaved) {
        this.adSaved = adSaved;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }
}
