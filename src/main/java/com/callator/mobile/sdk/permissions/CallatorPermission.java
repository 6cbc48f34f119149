package com.callator.mobile.sdk.permissions;

import android.content.Context;

/** Makes the request for runtime permissions that the SDK needs. */
public final class CallatorPermission {

    private CallatorPermission() {
    }

    /**
     * Only builds the request object. The arguments pass through unchanged.
     */
    public static CallatorPermissionRequest getPermission(Context context, String[] permissions, int requestCode,
                                                          String rationaleTitle, String rationaleMessage) {
        return new CallatorPermissionRequest(context, permissions, requestCode, rationaleTitle, rationaleMessage);
    }
}
