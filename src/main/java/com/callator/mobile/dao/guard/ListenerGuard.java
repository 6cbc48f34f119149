package com.callator.mobile.dao.guard;

import android.content.Context;

import com.callator.mobile.configuration.ConfigurationStore;

import java.util.Arrays;

/** Lets the server switch off single listeners: the setting blocked_listeners names them. */
public final class ListenerGuard {

    private ListenerGuard() {
    }

    public static boolean isBlocked(Context context, String componentName) {
        String blocked = ConfigurationStore.getInstance().getValue("blocked_listeners");
        // Each comma-separated name must match exactly; spaces are not trimmed, so "a, b" does not
        // block "b". An unset setting blocks nothing.
        return blocked != null && Arrays.asList(blocked.split(",")).contains(componentName);
    }
}
