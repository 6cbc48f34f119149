package com.callator.mobile.utils;

import android.content.Context;

import com.callator.mobile.model.AdvertisingInfo;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/** The device's advertising id from Google Play services, or an empty one when it can't be read. */
public final class AdvertisingInfoProvider {

    private AdvertisingInfoProvider() {
    }

    /**
     * This blocks on Play services, so it must run off the main thread. Any failure, including
     * missing Play services, gives the empty info.
     */
    public static AdvertisingInfo getAdvertisingInfo(Context context) {
        try {
            return new AdvertisingInfo(AdvertisingIdClient.getAdvertisingIdInfo(context));
        } catch (Exception e) {
            return AdvertisingInfo.empty();
        }
    }
}
