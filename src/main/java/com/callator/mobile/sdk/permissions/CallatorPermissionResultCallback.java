package com.callator.mobile.sdk.permissions;

/** Receives the answer to a permission request. */
public interface CallatorPermissionResultCallback {
    /**
     * Check response.isGranted to learn whether all permissions were given.
     */
    void onComplete(CallatorPermissionResponse response);
}
