/*
 * Shared constants for the permission flow: Bundle keys for request data and results, a default
 * request code, and the permission groups to ask for.
 */
package com.callator.mobile.sdk.permissions;

import android.Manifest;

/**
 * CallatorPermissionConst is constant values for Permission Manager
 *
 */

public class CallatorPermissionConst {

	public static final int DEFAULT_CODE = 123;

	public static final String REQUEST_CODE = "request_code";

	/**
	 * PERMISSIONS_ARRAY and GRANT_RESULT are the keys CallatorPermissionRequest reads from the
	 * result Bundle to rebuild a response.
	 */
	public static final String PERMISSIONS_ARRAY = "permissions_array";

	public static final String GRANT_RESULT = "grant_result";

	public static final String RESULT_RECEIVER = "result_receiver";

	/**
	 * PERMISSIONS is the union of PHONE_STATE_PERMISSIONS and LOCATION_PERMISSIONS, in that order.
	 */
	public static final String[] PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION};

	public static final String[] PHONE_STATE_PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE};

	public static final String[] LOCATION_PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION};
}
