package com.callator.mobile.sdk.broadcast.adtriggers;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.callator.mobile.dao.AdEventLogger;
import com.callator.mobile.model.ad.trigger.events.AdTriggerEvent;
import com.callator.mobile.model.ad.trigger.events.AdTriggerEventType;
import com.callator.mobile.sdk.AccountStatus;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.broadcast.CallatorBroadcastReceiver;
import com.callator.mobile.sdk.broadcast.ReceiverHelper;
import com.callator.mobile.sdk.permissions.CallatorPermissionUtil;
import com.callator.mobile.sdk.service.ad.ShowAdService;
import com.callator.mobile.utils.device.DeviceLockChecker;
import com.callator.mobile.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Debounces scan-result broadcasts by 1 s. It then lists visible SSIDs other than the connected
 * one and asks for an ad if any remain.
 */
public class WiFiAvailableTrigger extends CallatorBroadcastReceiver {

    private static final String QUOTE = "\"";

    private final String tag = "WiFiAvailableTrigger";

    private static final long POST_DELAY_MS = 1000; // 1 sec

    private static final long BOOT_DELAY_MS = 60 * 1000;

    private static Handler handler;

    private static Map<String, String> ssidCache = new HashMap<>();

    /**
     * Returns null for a null or empty SSID. It removes the enclosing quotes only when the string
     * is longer than 2 characters.
     */
    private String normalizeSsid(String ssid) {
		String ssidStr = null;
		if (!TextUtils.isEmpty(ssid)) {
			int len = ssid.length();
			if (len > 2 && ssid.startsWith(QUOTE) && ssid.endsWith(QUOTE)) {
				ssidStr = ssid.substring(1, len - 1);
			} else {
				ssidStr = ssid;
			}
		}
		return ssidStr;
	}

    @Override
    public void onReceiveImpl(Context cntx, Intent intent) {
        final String action = intent.getAction();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        Logger.d(tag, String.format("onReceive(%s), elapsedRealtime:%d", action, elapsedRealtime));

        if (elapsedRealtime < BOOT_DELAY_MS) {
            Logger.d(tag, "Ignoring event as it is too close to boot");
            return;
        }

        if(handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }


        // The intent is copied because it is handled up to a second after onReceive returns.
        final IntentRunnable intentRunnable = new IntentRunnable(cntx, new Intent(intent));

        // The identical key object lets removeCallbacksAndMessages cancel the pending post for
        // this action, so only the last broadcast in a burst is handled.
        final String key = canonicalize(action);

        // remove callback with this key
        handler.removeCallbacksAndMessages(key);

        // send delayed message with this key (if no new messages appeared - it will be sent in 1sec)
        handler.postAtTime(intentRunnable, key, SystemClock.uptimeMillis() + POST_DELAY_MS);
    }

    @SuppressWarnings("ConstantConditions")
	private String canonicalize(String str) {
        if(!ssidCache.containsKey(str)) {
            ssidCache.put(str, new String(str));
        }
        return ssidCache.get(str);
    }

    /**
     * Check intent and show ad if other Wi-Fi networks are available.
     * Note: this shouldn't be called directly (use onReceive to delay receive)
     *
     */
    private void handleIntent(Context cntx, Intent intent) {
        Logger.d(tag, String.format("handleIntent: %s", intent.toString()));

        new ReceiverHelper().handleHookEvent(cntx, "wvr", null);

        final String action = intent.getAction();

        // screen is on (not locked and not sleeping)
        boolean screenIsOn = DeviceLockChecker.INSTANCE.isInteractive(cntx);

        if (!screenIsOn) {
            Logger.d(tag, "Ignoring event as the screen is not in an interactive state");
            return;
        }

        KeyguardManager km = (KeyguardManager) cntx.getSystemService(Context.KEYGUARD_SERVICE);
        boolean kmLocked = km.inKeyguardRestrictedInputMode();
        if (kmLocked) {
            Logger.d(tag, "Ignoring event as the keyguard is running");
            return;
        }

        if (!CallatorService.getStatus(cntx).getAccountStatus().equals(AccountStatus.ACTIVE)) {
            Logger.d(tag, "Account is not ACTIVE. Skipping event.");
            return;
        }

        if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            final WifiManager wifiMgr = (WifiManager) cntx.getSystemService(Context.WIFI_SERVICE);

            List<ScanResult> list = null;
            boolean hasLocationPermission = hasLocationPermission(cntx);
            // Without fine or coarse location permission no list is read, so no event is logged
            // and no ad is requested.
            if (hasLocationPermission) {
                try {
                    list = wifiMgr.getScanResults();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                Logger.d(tag, "No location permission. Skipping event.");
            }

            if (list != null && list.size() > 0) {
                Logger.d(tag, String.format("Received scan results (%d)", list.size()));
                // The connected SSID may be null, in which case only empty SSIDs are filtered out.
                ArrayList<String> wifiList =  collectSsids(list, getConnectedSsid(wifiMgr));
                if(wifiList.size() > 0) {
                    // report Wi-Fi change event to AdEventLog
                    final AdEventLogger adLogger = new AdEventLogger(cntx);
                    adLogger.addEvent(new AdTriggerEvent(AdTriggerEventType.WIFI_AVILABLE));

                    ShowAdService.showAdAfterWifiAvailableEvent(cntx, wifiList);
                }
            }
        }
    }

    private boolean hasLocationPermission(Context cntx) {
        return CallatorPermissionUtil.hasPermission(cntx, Manifest.permission.ACCESS_FINE_LOCATION)
                || CallatorPermissionUtil.hasPermission(cntx, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private String getConnectedSsid(WifiManager wifiManager) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        String ssid = wifiInfo == null ? null : wifiInfo.getSSID();

        return normalizeSsid(ssid);

    }

    /**
     * Duplicate SSIDs, for example from several access points of one network, are all kept in the
     * list.
     */
    private ArrayList<String> collectSsids(List<ScanResult> list, String activeSSID) {
        ArrayList<String> wifiSsidList = new ArrayList<>();

        for (ScanResult scanResult : list) {
            final String ssid = normalizeSsid(scanResult.SSID);
            // skip empty SSID (hidden Wi-Fi) and the connected one
            if (!TextUtils.isEmpty(ssid) && !ssid.equals(activeSSID)) {
                wifiSsidList.add(ssid);
            }
        }

        return wifiSsidList;
    }

	
    private class IntentRunnable implements Runnable {

        private final Intent intent;
        private final Context context;

        public IntentRunnable(Context con, Intent in) {
            intent = in;
            context = con;
        }

        @Override
        public void run() {
        	handleIntent(context, intent);
        }
    }
}
