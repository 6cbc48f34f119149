package com.callator.mobile.features.calllog;

import android.content.Context;

import com.callator.mobile.sdk.service.TrackingService;

/** Reports that the call log should be synchronised with the server (event "call_log_sync"). */
public final class CallLogTrackingService {

    /**
     * Static use only.
     */
    private CallLogTrackingService() {
    }

    public static void scheduleCallLogSync(Context context) {
        TrackingService.track(context, "call_log_sync");
    }
}
