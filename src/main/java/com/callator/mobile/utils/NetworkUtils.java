package com.callator.mobile.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.callator.sdk.R;

/** The device's network; whether the SDK checks connectivity is the bool callator_check_connectivity. */
@SuppressWarnings("deprecation")
public final class NetworkUtils {

    /**
     * True until init reads the resource, so the check is on by default.
     */
    private static boolean checkConnectivity = true;

    private NetworkUtils() {
    }

    public static void init(Resources res) {
        checkConnectivity = res.getBoolean(R.bool.callator_check_connectivity);
    }

    /**
     * canCheckConnectivity, isNetworkCheckEnabled and isConnectivityCheckEnabled all read this one
     * flag.
     */
    public static boolean canCheckConnectivity() {
        return checkConnectivity;
    }

    public static boolean isNetworkCheckEnabled() {
        return checkConnectivity;
    }

    public static boolean isConnectivityCheckEnabled() {
        return checkConnectivity;
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        // Null when no network is active.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        return getNetworkInfo(context);
    }

    public static boolean isRoaming(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isNetworkRoaming();
    }

    /**
     * Only these three types count; other mobile types such as MMS give false.
     */
    public static boolean isMobileNetworkType(int type) {
        return type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_MOBILE_DUN
                || type == ConnectivityManager.TYPE_MOBILE_HIPRI;
    }
}
