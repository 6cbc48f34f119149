package com.callator.mobile.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.callator.mobile.sdk.broadcast.adtriggers.CallatorLockScreenTrigger;
import com.callator.mobile.sdk.service.ad.EOCLogic;

/**
 * Listens while the app runs: to calls (EOCLogic, for end-of-call ads) and to the screen going off
 * (lock screen ads), which can only be heard by a receiver registered at run time.
 */
public class LSService extends Service {

    private EOCLogic eocLogic;
    private CallatorLockScreenTrigger lockScreenTrigger;

    @Override
    public void onCreate() {
        super.onCreate();
        eocLogic = new EOCLogic(getApplicationContext());
        lockScreenTrigger = new CallatorLockScreenTrigger();
        // SCREEN_OFF reaches only receivers registered at run time, so the receiver is registered
        // here, once for each service instance.
        registerReceiver(lockScreenTrigger, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start, including a sticky restart, which passes a null intent that is not
        // used here.
        eocLogic.ensureListening(getApplicationContext());
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(lockScreenTrigger);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
