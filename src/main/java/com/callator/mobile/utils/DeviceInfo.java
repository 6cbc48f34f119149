package com.callator.mobile.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/** Identities of this device and installation, read at the SDK's start. */
public final class DeviceInfo {

    private static Context context;
    private static String installationId;

    private DeviceInfo() {
    }

    public static void init(Context context) {
        // Only the application context goes into the static field, so no Activity outlives its
        // screen.
        DeviceInfo.context = context.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("callator_device", Context.MODE_PRIVATE);
        installationId = prefs.getString("gid", null);
        // The id is made once and kept in preferences, so it lasts until the app's data is
        // cleared.
        if (installationId == null) {
            installationId = UUID.randomUUID().toString();
            prefs.edit().putString("gid", installationId).commit();
        }
    }

    /** This installation's id, shared with other apps that hold the SDK. */
    public static String getSubscriberGid() {
        return installationId;
    }

    public static String getDeviceId() {
        // init must have run first, or context is null and this throws.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getUuid3() {
        return getDeviceId();
    }

    public static String getUuid4() {
        return installationId;
    }

    /** The server shard of this subscriber; this server names none, so the header is left out. */
    public static String getSharding() {
        return null;
    }

    public static String getMake() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        // A SecurityException from a missing phone permission, or any other runtime failure, gives
        // null.
        try {
            return telephony().getImei();
        } catch (RuntimeException e) {
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi() {
        try {
            // As with getImei, a missing permission or any other runtime failure gives null
            // instead of throwing.
            return telephony().getSubscriberId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
