package com.callator.mobile.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.callator.mobile.service.AdService;
import com.callator.mobile.soap.SoapClient;
import com.callator.mobile.soap.Transport;
import com.callator.mobile.soap.response.AdvertismentsMessageHandler;
import com.callator.mobile.soap.response.AdvertismentsMessageResponse;
import com.callator.mobile.utils.log.Logger;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;

/**
 * Downloads the campaigns that push messages queued (link, checksum): each link gives a getAdverts
 * answer whose checksum (hex, in the named digest) must match; its ads are then stored as a
 * download's.
 */
public class CdnCampaignService extends Service {

    private static final String TAG = "CdnCampaignService";

    @Override
    public int onStartCommand(Intent intent, final int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdStorageHelper storage = AdStorageHelper.getInstance();
                Bundle record;
                // Takes the first queued record each round until the queue is empty.
                while ((record = storage.getFistCdnCampaignRecord(getApplicationContext())) != null) {
                    download(record);
                    // The record is removed even when its download failed or its checksum did not
                    // match, because download catches everything. A bad record is dropped rather
                    // than retried forever.
                    storage.removeCdnCampaignRecord(getApplicationContext(), record);
                }
                // stopSelf with startId stops the service only if no later start has come since.
                stopSelf(startId);
            }
        }, TAG).start();
        return START_NOT_STICKY;
    }

    private void download(Bundle record) {
        try {
            byte[] body = new Transport(getApplicationContext()).executeWithAuth(null, record.getString("link"), null,
                    new HashMap<String, String>(), "GET", false, null).getBody();
            // Defaults to SHA-256. The name is upper-cased with Locale.US so that locale rules
            // can't change its letters. An unknown digest name throws, is logged, and drops the
            // record.
            String format = record.getString("chkformat", "SHA-256").toUpperCase(Locale.US);
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(format).digest(body)) {
                // Each byte becomes two lower-case hex digits, so 0x0a gives "0a", and SHA-256
                // gives 64 digits.
                hex.append(String.format("%02x", b));
            }
            // The case is ignored, so an upper-case checksum also matches. A missing "chk" never
            // matches.
            if (!hex.toString().equalsIgnoreCase(record.getString("chk"))) {
                Logger.d(TAG, "checksum mismatch for " + record.getString("cid"));
                return;
            }
            AdvertismentsMessageResponse response = new AdvertismentsMessageResponse();
            SoapClient.parse(body, new AdvertismentsMessageHandler(response));
            new AdService(getApplicationContext()).saveDownloadedAds(true, record.getString("correlationid"), null, response);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
