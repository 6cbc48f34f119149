/*
 * Carries the advertising ID and whether ad tracking is allowed. It is built from Play services
 * advertising info, from explicit values, or as an unavailable empty instance, and the ID falls
 * back to EMPTY so it is never null.
 */
package com.callator.mobile.model;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Wrapper for Advertising ID and advertising tracking settings
 */
public class AdvertisingInfo {

	public static final String EMPTY = "";
	
	private final boolean available;
	private final String advertisingId;
	private final boolean trackingEnabled;
	
	private AdvertisingInfo() {
		this.available = false;
		this.advertisingId = EMPTY;
		this.trackingEnabled = false;
	}
	
	public static final AdvertisingInfo empty() {
		return new AdvertisingInfo();
	}
	
	public String getAdvertisingId() {
		return advertisingId;
	}

	public boolean isTrackingEnabled() {
		return trackingEnabled;
	}

	public boolean isAvailable() {
		return available;
	}

	/**
	 * A null info marks the result unavailable. Otherwise tracking counts as enabled only when the
	 * user has not limited ad tracking.
	 */
	public AdvertisingInfo(AdvertisingIdClient.Info arg) {
		this.available = arg != null;
		if (arg == null) {
			this.advertisingId = EMPTY;
			this.trackingEnabled = false;
		} else {
			String id = arg.getId();
			this.advertisingId = id != null ? id : EMPTY;
			this.trackingEnabled = !arg.isLimitAdTrackingEnabled();
		}
	}

	public AdvertisingInfo(String AdvertisingId, boolean trackingEnabled) {
		this.available = true;
		this.advertisingId = AdvertisingId != null ? AdvertisingId : EMPTY;
		this.trackingEnabled = trackingEnabled;
	}
	
}
