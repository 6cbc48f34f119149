/*
 * Holds the settings and status values that a parsed SOAP response carries back to the client.
 * These cover ad limits and timeouts, event counts that trigger ads, identifiers, and three nested
 * elements for status, connection settings and upgrade details. A parser fills it through the
 * setters as each XML element ends, and callers then read it through the getters. The primitive
 * int fields read as 0 when the response never set them, while the Integer fields read as null, so
 * callers of the Integer getters must handle null.
 */
package com.callator.mobile.soap.response;

import com.callator.mobile.soap.element.ClientUpgradeDetailsElement;
import com.callator.mobile.soap.element.ConnectionSettingsElement;
import com.callator.mobile.soap.element.ResponseStatusElement;

public class BaseSoapResponse {
	
	/**
	 * Protected so subclasses can use them directly; the int fields here stay 0 and the String
	 * fields stay null until a setter runs.
	 */
	protected int maxAdsCached;
	protected int maxAdsGallery;
	protected String profileEditURL;
	protected int smsCost;
	protected int adImpressionReward;
	protected String subscriberUuid;
	protected String appUuid;
	
	/**
	 * Boxed, so a value the response never set stays null and is distinct from an explicit 0.
	 */
	private Integer adTimeoutMin;
	private Integer adTimeoutMax;
	private Integer adTimeoutDefault;
	private Integer maxNumberOfOffersPerDay;
	private Integer numberOfCallsToShowAd;
	private Integer minLengthCallAdDisplay;
	private Integer minTimeBetweenAdDisplay;
	private Integer callEndedDelay;
	private Integer numberOfChargerEventsToTriggerAd; 
	private Integer numberOfAirplaneEventsToTriggerAd;
	private Integer numberOfWifiEventsToTriggerAd;
	
	/**
	 * These three are not null after construction unless a setter replaces them with null; the
	 * parser writes into them through the getters, so a null here would make those writes throw
	 * NullPointerException.
	 */
	private ResponseStatusElement responseStatus;
	private ConnectionSettingsElement connectionSettings;
	private ClientUpgradeDetailsElement clientUpgradeDetails;
	
	/**
	 * Creates empty nested elements up front so a parser can call setters on getResponseStatus(),
	 * getConnectionSettings() and getClientUpgradeDetails() without creating them first.
	 */
	public BaseSoapResponse() {
		responseStatus = new ResponseStatusElement();
		connectionSettings = new ConnectionSettingsElement();
		clientUpgradeDetails = new ClientUpgradeDetailsElement();
	}

	/**
	 * Replaces the whole status element; values already written into the old one are not carried
	 * over.
	 */
	public void setResponseStatus(ResponseStatusElement responseStatus) {
		this.responseStatus = responseStatus;
	}

	public void setAdTimeoutMin(Integer adTimeoutMin) {
		this.adTimeoutMin = adTimeoutMin;
	}

	public void setProfileEditURL(String profileEditURL) {
		this.profileEditURL = profileEditURL;
	}

	public void setAdTimeoutDefault(Integer adTimeoutDefault) {
		this.adTimeoutDefault = adTimeoutDefault;
	}

	public void setSubscriberUuid(String subscriberUuid) {
		this.subscriberUuid = subscriberUuid;
	}

	public void setAppUuid(String appUuid) {
		this.appUuid = appUuid;
	}

	public void setNumberOfCallsToShowAd(Integer numberOfCallsToShowAd) {
		this.numberOfCallsToShowAd = numberOfCallsToShowAd;
	}

	public Integer getNumberOfCallsToShowAd() {
		return numberOfCallsToShowAd;
	}

	public void setSmsCost(int smsCost) {
		this.smsCost = smsCost;
	}

	public void setMaxAdsCached(int maxAdsCached) {
		this.maxAdsCached = maxAdsCached;
	}

	public void setMaxAdsGallery(int maxAdsGallery) {
		this.maxAdsGallery = maxAdsGallery;
	}

	public void setAdImpressionReward(int adImpressionReward) {
		this.adImpressionReward = adImpressionReward;
	}

	public void setNumberOfChargerEventsToTriggerAd(
			Integer numberOfChargerEventsToTriggerAd) {
		this.numberOfChargerEventsToTriggerAd = numberOfChargerEventsToTriggerAd;
	}

	public void setNumberOfAirplaneEventsToTriggerAd(
			Integer numberOfAirplaneEventsToTriggerAd) {
		this.numberOfAirplaneEventsToTriggerAd = numberOfAirplaneEventsToTriggerAd;
	}

	public void setNumberOfWifiEventsToTriggerAd(
			Integer numberOfWifiEventsToTriggerAd) {
		this.numberOfWifiEventsToTriggerAd = numberOfWifiEventsToTriggerAd;
	}

	public int getSmsCost() {
		return smsCost;
	}

	public int getMaxAdsCached() {
		return maxAdsCached;
	}

	public int getMaxAdsGallery() {
		return maxAdsGallery;
	}

	public String getProfileEditURL() {
		return profileEditURL;
	}

	public ResponseStatusElement getResponseStatus() {
		return responseStatus;
	}

	public ClientUpgradeDetailsElement getClientUpgradeDetails() {
		return clientUpgradeDetails;
	}

	public ConnectionSettingsElement getConnectionSettings() {
		return connectionSettings;
	}

	/**
	 * The timeout values are stored as given; nothing here checks that min is at most default or
	 * that default is at most max, so min 30 with max 10 is kept as is.
	 */
	public Integer getAdTimeoutMin() {
		return adTimeoutMin;
	}

	public Integer getAdTimeoutMax() {
		return adTimeoutMax;
	}

	public Integer getAdTimeoutDefault() {
		return adTimeoutDefault;
	}

	public int getAdImpressionReward() {
		return adImpressionReward;
	}

	public String getSubscriberUuid() {
		return subscriberUuid;
	}
	
	public String getAppUuid() {
		return appUuid;
	}

	public Integer getMaxNumberOfOffersPerDay() {
		return maxNumberOfOffersPerDay;
	}

	public void setClientUpgradeDetails(
			ClientUpgradeDetailsElement clientUpgradeDetails) {
		this.clientUpgradeDetails = clientUpgradeDetails;
	}

	public void setAdTimeoutMax(Integer adTimeoutMax) {
		this.adTimeoutMax = adTimeoutMax;
	}

	public void setMaxNumberOfOffersPerDay(Integer maxNumberOfOffersPerDay) {
		this.maxNumberOfOffersPerDay = maxNumberOfOffersPerDay;
	}

	public void setMinLengthCallAdDisplay(Integer minLengthCallAdDisplay) {
		this.minLengthCallAdDisplay = minLengthCallAdDisplay;
	}

	public void setMinTimeBetweenAdDisplay(Integer minTimeBetweenAdDisplay) {
		this.minTimeBetweenAdDisplay = minTimeBetweenAdDisplay;
	}

	public void setCallEndedDelay(Integer callEndedDelay) {
		this.callEndedDelay = callEndedDelay;
	}

	public Integer getMinLengthCallAdDisplay() {
		return minLengthCallAdDisplay;
	}

	public Integer getMinTimeBetweenAdDisplay() {
		return minTimeBetweenAdDisplay;
	}

	public Integer getCallEndedDelay() {
		return callEndedDelay;
	}

	public Integer getNumberOfChargerEventsToTriggerAd() {
		return numberOfChargerEventsToTriggerAd;
	}

	public Integer getNumberOfAirplaneEventsToTriggerAd() {
		return numberOfAirplaneEventsToTriggerAd;
	}

	public Integer getNumberOfWifiEventsToTriggerAd() {
		return numberOfWifiEventsToTriggerAd;
	}

	/**
	 * After a swap, later writes such as setApn go to the new object.
	 */
	public void setConnectionSettings(ConnectionSettingsElement connectionSettings) {
		this.connectionSettings = connectionSettings;
	}
}
