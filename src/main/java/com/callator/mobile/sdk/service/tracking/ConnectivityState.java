package com.callator.mobile.sdk.service.tracking;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** How the device is connected: Wi-Fi, mobile by generation, or not at all. */
@SuppressWarnings("deprecation")
public class ConnectivityState {

    /**
     * The mobile states are ordered from the fastest generation to the slowest.
     */
    public enum State {
        CONNECTED_WIFI, CONNECTED_MOBILE_4G, CONNECTED_MOBILE_3G, CONNECTED_MOBILE_2G, CONNECTED_OTHER, DISCONNECTED
    }

    private final State state;

    /**
     * Protected so that ConnectivityStateEx can add to it.
     */
    protected ConnectivityState(State state) {
        this.state = state;
    }

    public static ConnectivityState valueOf(NetworkInfo info) {
        return new ConnectivityState(stateOf(info));
    }

    /**
     * Shared with ConnectivityStateEx, so both classes sort a connection the same way.
     */
    static State stateOf(NetworkInfo info) {
        // A null info means there is no active network, which counts as disconnected.
        if (info == null || !info.isConnected()) {
            return State.DISCONNECTED;
        }
        // Wi-Fi is checked before mobile, so it wins whenever the info reports Wi-Fi.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return State.CONNECTED_WIFI;
        }
        // Any other type, such as Ethernet or Bluetooth, is CONNECTED_OTHER.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return State.CONNECTED_OTHER;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
            // 5G (NR) is counted as 4G.
            case TelephonyManager.NETWORK_TYPE_NR:
                return State.CONNECTED_MOBILE_4G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return State.CONNECTED_MOBILE_3G;
            // Every subtype not listed above is counted as 2G, including NETWORK_TYPE_UNKNOWN.
            default:
                return State.CONNECTED_MOBILE_2G;
        }
    }

    public State getState() {
        return state;
    }
}
