package com.callator.mobile.sdk;

import com.callator.mobile.utils.log.Logger;

/** Turns the SDK off when its settings or its database can't be used. */
public final class InternalEventHandler {

    private InternalEventHandler() {
    }

    /**
     * Logs the cause first, then turns the whole SDK off. Both handlers end the same way.
     */
    public static void onSettingsError() {
        Logger.e("InternalEventHandler", "settings error, disabling");
        CallatorService.disable();
    }

    public static void onDbOpenError() {
        Logger.e("InternalEventHandler", "database error, disabling");
        CallatorService.disable();
    }
}
