/*
 * Starts CEMService when the device finishes booting or when a phone-state broadcast reports an
 * incoming ringing call. Stored settings are reloaded before the action is checked, and any other
 * action, or a null one, is ignored.
 */
package lk.dialog.cemstatslibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Locale;

import lk.dialog.cemstatslibrary.containers.StatConfig;

public class StartCEMServiceReceiver extends BroadcastReceiver
{


    public void onReceive(Context context, Intent intent)
    {
        StatConfig config = new StatConfig(context);
        config.refreshData();

        String action = intent.getAction();
        String.format(Locale.US, "Action recieved: %s", new Object[] { action });
        if (action == null)
            return;
        boolean start = false;
        // For PHONE_STATE, the extras must exist and their "state" value must equal
        // EXTRA_STATE_RINGING. A missing or null state does not start the service.
        if (action.compareTo("android.intent.action.BOOT_COMPLETED") == 0)
            start = true;
        else if ((action.compareTo("android.intent.action.PHONE_STATE") == 0) &&
                (intent.hasExtra("state")) &&
                (intent.getExtras() != null) &&
                (intent.getExtras().getString("state") != null) &&
                (intent.getExtras().getString("state").equals(TelephonyManager.EXTRA_STATE_RINGING))) {
            start = true;
        }
        if (start)
            try
            {
                String.format(Locale.US, "CEM is booting with action %s", new Object[] { action });
                Intent i = new Intent(context, CEMService.class);
                context.startService(i);
            }
            catch (IllegalStateException ignored) {}
    }
}
