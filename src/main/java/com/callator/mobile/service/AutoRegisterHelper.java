package com.callator.mobile.service;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.callator.mobile.sdk.dao.SubscriberSettingsDao;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.service.DownloadService;
import com.callator.mobile.service.registration.AdvertisingIdRegistrationService;
import com.callator.mobile.utils.log.Logger;

/**
 * Registers the subscriber when the device isn't registered yet, then fetches the first ads. The
 * registration screen hears "started", "success" or "failure" (local broadcasts).
 */
public class AutoRegisterHelper {

    private static final String TAG = "AutoRegisterHelper";

    public void autoRegister(Context context) {
        try {
            SubscriberSettingsDao settings = new SubscriberSettingsDao(context);
            // Nothing is done when the device is activated, a registration is running, or the
            // account status is 3.
            if (settings.isActivated() || settings.isRegistering() || settings.getAccountStatus() == 3) {
                return;
            }
        } catch (SettingsException e) {
            return;
        }
        register(context, true);
    }

    /** Registers on a thread of its own when inBackground, else on the caller's. */
    public void register(final Context context, boolean inBackground) {
        Runnable job = new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
                // "started" is always sent first, then exactly one of "success" or "failure".
                broadcasts.sendBroadcast(new Intent("started"));
                try {
                    new AdvertisingIdRegistrationService(context).register();
                    broadcasts.sendBroadcast(new Intent("success"));
                    // The first download starts only after a registration that succeeded.
                    DownloadService.startService(context);
                } catch (Exception e) {
                    Logger.logException(e);
                    broadcasts.sendBroadcast(new Intent("failure"));
                }
            }
        };
        if (inBackground) {
            new Thread(job, TAG).start();
        } else {
            // When not in the background, this blocks the caller until the registration ends.
            job.run();
        }
    }
}
