package com.callator.mobile.sdk.permissions;

import android.content.pm.PackageManager;

/** The answer to a permission request. */
public class CallatorPermissionResponse {

    private final String[] permissions;
    private final int[] grantResults;
    private final int requestCode;

    public CallatorPermissionResponse(String[] permissions, int[] grantResults, int requestCode) {
        this.permissions = permissions;
        this.grantResults = grantResults;
        this.requestCode = requestCode;
    }

    /** Every permission asked for was granted. */
    public boolean isGranted() {
        // Android gives empty arrays when a request is interrupted, so an empty array counts as
        // denied.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            // A single denial fails the whole request.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
