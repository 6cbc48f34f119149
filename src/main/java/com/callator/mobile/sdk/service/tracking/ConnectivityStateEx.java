package com.callator.mobile.sdk.service.tracking;

import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** The connection with the mobile operator's name. */
public class ConnectivityStateEx extends ConnectivityState {

    private final String operatorName;

    private ConnectivityStateEx(State state, String operatorName) {
        super(state);
        this.operatorName = operatorName;
    }

    /**
     * A null telephony leaves the operator name null, but the state is still read from info.
     */
    public static ConnectivityStateEx valueOf(TelephonyManager telephony, NetworkInfo info) {
        return new ConnectivityStateEx(stateOf(info), telephony == null ? null : telephony.getNetworkOperatorName());
    }

    public String getOperatorName() {
        return operatorName;
    }
}
