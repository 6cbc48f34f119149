package com.callator.mobile.sdk.fragments.ad;

import com.callator.mobile.model.Ad;
import com.callator.mobile.sdk.service.ad.AdTriggerContext;

/** The ad to show and how: what triggered it, its timeout and which controls it has. */
public class ShowAdContext {

    private final Ad ad;
    private final AdTriggerContext adTriggerContext;
    /**
     * Boxed so that a timeout that was never set stays null; getTimeout reads null as 0.
     */
    private Integer timeout;
    private boolean enableAdClick;
    private boolean enableOptoutButton;
    private boolean showTCs;
    private boolean showDeleteButton;
    private boolean shownFromCallatorGalleryActivity;

    public ShowAdContext(Ad ad, AdTriggerContext adTriggerContext) {
        this.ad = ad;
        this.adTriggerContext = adTriggerContext;
    }

    public Ad getAd() {
        return ad;
    }

    public AdTriggerContext getAdTriggerContext() {
        return adTriggerContext;
    }

    /** Seconds, 0 when the ad stays until closed. */
    public int getTimeout() {
        // Null unboxes to 0, so an ad without a timeout stays until closed.
        return timeout == null ? 0 : timeout;
    }

    /**
     * Null is allowed and brings the timeout back to 0.
     */
    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    /**
     * Only a value above 0 enables the timeout, so 0 and negative values leave it off.
     */
    public boolean isEnableAdTimeout() {
        return getTimeout() > 0;
    }

    public boolean isEnableAdClick() {
        return enableAdClick;
    }

    public void setEnableAdClick(boolean enableAdClick) {
        this.enableAdClick = enableAdClick;
    }

    public boolean isEnableOptoutButton() {
        return enableOptoutButton;
    }

    public void setEnableOptoutButton(boolean enableOptoutButton) {
        this.enableOptoutButton = enableOptoutButton;
    }

    public boolean isShowTCs() {
        return showTCs;
    }

    public void setShowTCs(boolean showTCs) {
        this.showTCs = showTCs;
    }

    public void setShowDeleteButton(boolean showDeleteButton) {
        this.showDeleteButton = showDeleteButton;
    }

    public boolean isShownFromCallatorGalleryActivity() {
        return shownFromCallatorGalleryActivity;
    }

    public void setShownFromCallatorGalleryActivity(boolean shown) {
        this.shownFromCallatorGalleryActivity = shown;
    }
}
