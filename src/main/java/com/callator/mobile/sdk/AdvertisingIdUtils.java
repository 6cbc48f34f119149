/*
 * Reads the Google Play services advertising ID and returns it with a tracking-allowed flag as a
 * two-element Object array.
 */
package com.callator.mobile.sdk;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertisingIdUtils {
	
	private static final String TAG = "AdvertisingIdUtilsGMS";

	public static final Object[] getAdvertisingId(final Context context) {
		
		try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context); 
		    // Index 0 holds the ID string; index 1 is true only when limit-ad-tracking is off,
		    // because the opt-out flag is inverted.
		    return new Object[] { adInfo.getId(), !adInfo.isLimitAdTrackingEnabled() };
		} catch (Exception e) {
			// ignore all exceptions
		}
		
		// Any failure above gives an empty ID with tracking reported as not allowed.
		return new Object[] { "", false };
	}
	
}
