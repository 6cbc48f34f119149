package com.callator.mobile.sdk.broadcast.adtriggers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.callator.mobile.dao.AdEventLogger;
import com.callator.mobile.model.ad.trigger.events.AdTriggerEvent;
import com.callator.mobile.model.ad.trigger.events.AdTriggerEventType;
import com.callator.mobile.sdk.AccountStatus;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.broadcast.CallatorBroadcastReceiver;
import com.callator.mobile.sdk.dao.AdSystemSettingsDao;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.service.ad.ShowAdService;
import com.callator.mobile.utils.NetworkUtils;
import com.callator.mobile.utils.log.Logger;

/**
 * Shows one ad per roaming session. A consumed flag blocks repeats until a non-roaming mobile
 * connection clears it.
 */
public class RoamingAdTrigger extends CallatorBroadcastReceiver {

    private final String tag = "RoamingAdTrigger";

    @Override
    public void onReceiveImpl(Context cntx, Intent intent) {
        // The account check runs before the action check, so any broadcast from an inactive
        // account is dropped.
        if (!CallatorService.getStatus(cntx).getAccountStatus().equals(AccountStatus.ACTIVE)) {
            Logger.log(tag, "Account is not ACTIVE. Skipping event.");
            return;
        }

        final AdSystemSettingsDao dao = new AdSystemSettingsDao(cntx);
        // report roaming event to AdEventLog
        final AdEventLogger adLogger = new AdEventLogger(cntx);

        if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connManager = (ConnectivityManager) cntx.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            // Having no active network (for example in airplane mode) leaves the roaming flag
            // unchanged.
            if (activeNetwork == null) {
                Log.w(tag, "Null network info object");
                return;
            }

            // work only with mobile networks connected
            if(activeNetwork.isConnected() && NetworkUtils.isMobileNetworkType(activeNetwork.getType())) {
                try {
                    // connected to the mobile provider
                    if (activeNetwork.isRoaming()) {
                        // connected to the roaming provider
                        final boolean isFlagSet = dao.isRoamingEventConsumed();
                        // 1. if the flag was not set - set it, show ad and return
                        if(!isFlagSet) {
                            Logger.d(tag, "Connected to roaming mobile data. Setting flag, attempting to show ad.");
                            // The flag is set before the ad request, so a failing request is not
                            // retried on the next roaming connect.
                            dao.setRoamingEventConsumed(true);

                            // adding event to the log
                            adLogger.addEvent(new AdTriggerEvent(AdTriggerEventType.ROAMING));
                            
                            ShowAdService.showAdAfterRoamingEvent(cntx);
                        } else {
                            // 2. if the flag was already set - do nothing
                            Logger.d(tag, "Connected to roaming mobile data. Flag already set. Skipping.");
                        }
                    } else {
                        // or connected to the local provider
                        Logger.d(tag, "Connected to non-roaming mobile data. Wiping flag if necessary.");
                        // 3. wipe flag on regular on connect
                        if (dao.isRoamingEventConsumed()) dao.setRoamingEventConsumed(false);
                    }
                } catch (SettingsException e) {
                    // nothing to do
                }
            }
        }
    }


}
