package com.callator.mobile.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.callator.mobile.model.Ad;
import com.callator.mobile.sdk.service.ad.AdTriggerContext;
import com.callator.mobile.service.AdService;
import com.callator.mobile.utils.log.Logger;
import com.callator.mobile.utils.ui.NotificationUiHelper;

/** Keeps an ad the user closed at hand as a floating (heads-up) notification (extras ad_id, tctx). */
public class MFAService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service may still get a null intent, so the extras are read only when an intent is
        // present.
        if (intent != null) {
            // A missing ad_id gives -1.
            Ad ad = new AdService(getApplicationContext()).getAdByCampaignId(intent.getLongExtra("ad_id", -1));
            AdTriggerContext triggerContext = intent.getParcelableExtra("tctx");
            if (ad != null && triggerContext != null) {
                try {
                    NotificationUiHelper.postNotification(getApplicationContext(), ad, triggerContext,
                            NotificationUiHelper.NotificationSource.MASTER_MASTER);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
        // The posted notification stays after the service has stopped.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
