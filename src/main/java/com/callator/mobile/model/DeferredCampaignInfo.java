/*
 * Plain data holder for a campaign reference, the time it was added and a delayed flag. It is
 * filled either through the no-argument constructor and setters or through the three-argument
 * constructor.
 */
package com.callator.mobile.model;

import com.callator.mobile.sdk.model.DataObject;

public class DeferredCampaignInfo extends DataObject {

	/**
	 * Boxed, so an unset campaign ID or added time stays null rather than zero.
	 */
	private Long adCampaignId;
	private Long addedTime;
	private boolean isDelayed;

	public DeferredCampaignInfo() {
		super();
	}

	public Long getAdCampaignId() {
		return adCampaignId;
	}

	public Long getAddedTime() {
		return addedTime;
	}

	public boolean isDelayed() {
		return isDelayed;
	}

	public void setAdCampaignId(Long adCampaignId) {
		this.adCampaignId = adCampaignId;
	}

	public void setAddedTime(Long addedTime) {
		this.addedTime = addedTime;
	}

	public void setDelayed(boolean isDelayed) {
		this.isDelayed = isDelayed;
	}

	public DeferredCampaignInfo(Long adCampaignId, Long addedTime, boolean isDelayed) {
		super();
		this.adCampaignId = adCampaignId;
		this.addedTime = addedTime;
		this.isDelayed = isDelayed;
	}
	
}
