package com.callator.mobile.features.callinfo;

import android.content.Context;
import android.content.SharedPreferences;

/** The calls that a survey asks about, kept by correlation id until the survey is answered. */
public class CallInfoManager {

    private final SharedPreferences calls;

    public CallInfoManager(Context context) {
        // MODE_PRIVATE: only this app can read the stored calls.
        calls = context.getSharedPreferences("callator_call_info", Context.MODE_PRIVATE);
    }

    public void removeByCorrelationId(String correlationId) {
        // apply writes to disk in the background. Removing an id that isn't stored does nothing.
        calls.edit().remove(correlationId).apply();
    }
}
