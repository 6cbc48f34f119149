/*
 * Plain holder for the ping payload. Every field is a String filled by
 * CallatorPingHelper.sendPing, and Gson serializes it using these field names as JSON keys.
 */
package com.callator.mobile.sdk.ping;

class CallatorPingData {

	public String packageName;

	public String connectionDetails;

	public String deviceModel;

	public String deviceManufacturer;

	public String deviceApiLevel;

	public String connectionType;

	public String connectionNetwork;

	/**
	 * Holds "true" or "false", the negation of sendPing's serviceDisabled flag.
	 */
	public String serviceEnabled;

	public String accountStatus;

	public String loginStatus;

	public String killedApkVersion;

	public String advertisingUuid;

	public String prevPingTimeStamp;

	public String subscriberUuid;

	public String appUuid;

	public String maxDailyAdsRequestCount;

	public String lastSuccessfulGetAdsTimeStamp;

	public String uuid3;

	public String uuid4;

	public String sdkVersion;
}
