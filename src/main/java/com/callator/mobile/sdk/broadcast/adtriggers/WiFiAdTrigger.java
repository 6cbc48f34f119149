package com.callator.mobile.sdk.broadcast.adtriggers;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.callator.mobile.dao.AdEventLogger;
import com.callator.mobile.model.ad.trigger.events.AdTriggerEvent;
import com.callator.mobile.model.ad.trigger.events.AdTriggerEventType;
import com.callator.mobile.sdk.broadcast.CallatorBroadcastReceiver;
import com.callator.mobile.sdk.broadcast.ReceiverHelper;
import com.callator.mobile.sdk.dao.AdSystemSettingsDao;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.sdk.service.ad.ShowAdService;
import com.callator.mobile.utils.NetworkUtils;
import com.callator.mobile.utils.StringUtils;
import com.callator.mobile.utils.device.DeviceLockChecker;
import com.callator.mobile.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Debounces broadcasts per action by 1 s on the main looper. It then counts Wi-Fi connects and
 * Wi-Fi-to-mobile switches and asks for ads on every Nth count.
 */
public class WiFiAdTrigger extends CallatorBroadcastReceiver {

    private static final String QUOTE = "\"";

    private final String tag = "WiFiAdTrigger";

    private static final long POST_DELAY_MS = 1000; // 1sec

    private static final long BOOT_DELAY_MS = 60 * 1000;

    private static Handler handler;

    /**
     * The map is static and keyed by action, so it holds one token object per distinct action
     * string for the life of the process.
     */
    private static Map<String, String> ssidCache = new HashMap<>();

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

        // The same token object per action lets removeCallbacksAndMessages match earlier posts by
        // identity. A burst of the same action leaves only the last one pending.
        final String key = canonicalize(action);

        // remove callback with this key
        handler.removeCallbacksAndMessages(key);

        // send delayed message with this key (if no new messages appeared - it will be sent in 1sec)
        handler.postAtTime(intentRunnable, key, SystemClock.uptimeMillis() + POST_DELAY_MS);
    }

    /**
     * Returns one stable String instance per action. The first call stores a new copy, and later
     * calls return that same instance.
     */
    private String canonicalize(String str) {
        if(!ssidCache.containsKey(str)) {
            ssidCache.put(str, new String(str));
        }
        return ssidCache.get(str);
    }

    /**
     * Check intent and show ad if there have been specific number of Wi-Fi connect events.
     * Note: this shouldn't be called directly (use onReceive to delay receive)
     *
     */
    private void handleIntent(Context cntx, Intent intent) {
        Logger.d(tag, String.format("handleIntent: %s", intent.toString()));

        new ReceiverHelper().handleHookEvent(cntx, "wfr", null);

        final String action = intent.getAction();

        //check intent and show ad if there have been specific number of Wi-Fi connect events
        //report Wi-Fi change event to AdEventLog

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

        final AdSystemSettingsDao dao = new AdSystemSettingsDao(cntx);
        // report Wi-Fi state change event to AdEventLog
        final AdEventLogger adLogger = new AdEventLogger(cntx);

        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
        	
            final NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            if (netInfo == null) {
                Logger.d(tag, "Null network info object");
                return;
            }

            if (netInfo.isConnected()) {
            	final AdTriggerEvent event = new AdTriggerEvent(AdTriggerEventType.WIFI_CONNECTED);
            	// The SSID is read from WifiManager when the event is handled, not from the
            	// broadcast, so it reflects the connection at that moment.
            	final String ssidStr = addSsidParam(cntx, event);
            	//collect event each time this broadcast arrives disregarding of number-of-connect trigger
            	adLogger.addEvent(event);

	            try {

	                int numberOfWifiConnectEvents = dao.incrementAndGetNumberOfWifiConnectEvents();
	                int wifiConnectEventsToTriggerAd = dao.getNumberOfWifiConnectEventsToTriggerAd();
	
	                Logger.d(tag, String.format("WiFi connected %s times.", numberOfWifiConnectEvents));
	
	                boolean triggered = (numberOfWifiConnectEvents % wifiConnectEventsToTriggerAd) == 0;
	
	                if (triggered) {
	                    Logger.d(tag, "Showing the ad now because of WiFi connect event");
	                    ShowAdService.showAdAfterWifiEvent(cntx, ssidStr);
	                }
	            } catch (SettingsException e) {
	                // nothing to do
	            }
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager connManager = (ConnectivityManager) cntx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            if (activeNetwork == null) {
            	return;
            }
            if (activeNetwork.isConnected()) {
                try {
                    final int activeNetworkType = activeNetwork.getType();
                    if (NetworkUtils.isMobileNetworkType(activeNetworkType)) {
                        // A switch counts only when the last type stored was Wi-Fi. The last type
                        // is then updated to the mobile type, so repeated mobile broadcasts count
                        // once.
                        if(dao.getLastNetworkType() == ConnectivityManager.TYPE_WIFI) {
                            int numberOfEvents = dao.incrementAndGetNumberOfWifiToMobileConnectEvents();
                            // Wi-Fi-to-mobile switches share the Wi-Fi connect interval but keep
                            // their own counter.
                            int numberOfEventsToTriggerAd = dao.getNumberOfWifiConnectEventsToTriggerAd();
                            Logger.d(tag, String.format("WiFi=>Mobile connection happened %s times.", numberOfEvents));

                            boolean triggered = (numberOfEvents % numberOfEventsToTriggerAd) == 0;
                            if (triggered) {
                                Logger.d(tag, "Showing the ad now because of WiFi=>Mobile connection event");
                                ShowAdService.showAdAfterWifiToMobileEvent(cntx);
                            }
                        }
                        dao.setLastNetworkType(activeNetworkType);
                    } else if(activeNetworkType == ConnectivityManager.TYPE_WIFI) {
                        dao.setLastNetworkType(activeNetworkType);
                    }
                } catch (SettingsException e) {
                    // nothing to do
                }
            }        	
        } 
    }

    /**
     * Obtain the current SSID and add it to the event.
     * @param context
     * @param event
     * @return SSID.
     */
    private String addSsidParam(Context context, AdTriggerEvent event) {
    	WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		
		String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
		String ssidStr = null;
		if(!TextUtils.isEmpty(ssid)) {
			int len = ssid.length();
			// Strips the surrounding quotes only when something lies between them. For example,
			// "\"Home\"" becomes "Home", while "\"\"" of length 2 stays as it is.
			if (len > 2 && ssid.startsWith(QUOTE) && ssid.endsWith(QUOTE)) {
				ssidStr = ssid.substring(1, len - 1);
			} else {
				ssidStr = ssid;
			}
			event.addParam("param1", StringUtils.encode(ssidStr));
			Logger.d(tag, String.format("Adding SSID to the event: %s", ssidStr));
		} else {
			Logger.d(tag, "SSID is empty");
		}
		
		return ssidStr;
    }

    /**
     * A non-static inner class, so it runs handleIntent on the receiver instance that posted it.
     */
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
