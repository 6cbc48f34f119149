package com.callator.mobile.sdk.permissions;

import android.content.Context;
import android.content.Intent;
import android.support.v4.os.ResultReceiver;

import com.callator.mobile.sdk.activity.CallatorPermissionActivity;

/** Starts the invisible screen that asks the user for permissions and answers to the receiver. */
public final class CallatorPermissionLauncher {

    private CallatorPermissionLauncher() {
    }

    public static void startRequest(Context context, String[] permissions, int requestCode, String rationaleTitle,
                                    String rationaleMessage, ResultReceiver resultReceiver) {
        // These extra keys must match the ones CallatorPermissionActivity reads.
        Intent intent = new Intent(context, CallatorPermissionActivity.class)
                .putExtra("result_receiver", resultReceiver)
                .putExtra("permissions_array", permissions)
                .putExtra("request_code", requestCode)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
