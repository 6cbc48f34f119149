/*
 * Builds geofences from locally stored ads matched by the geofence trigger and registers them with
 * the platform geofencing service through GeofenceManager, replacing whatever registration exists.
 * setGeofences first checks fine-location permission, and setGeofencesIfNotSet skips all work when
 * a broadcast PendingIntent for GeofenceReceiver already exists. The same request code and intent
 * identify the registration in both the existence check and the cancel step, so the FLAG_NO_CREATE
 * lookup doubles as a test for a prior registration. The outcomes of cancel and add are only
 * written to the debug log.
 */
package com.callator.mobile.sdk;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.callator.mobile.dao.AdsDao;
import com.callator.mobile.model.Ad;
import com.callator.mobile.model.ad.trigger.AdTriggerType;
import com.callator.mobile.sdk.broadcast.GeofenceReceiver;
import com.callator.mobile.sdk.permissions.CallatorPermissionUtil;
import com.callator.mobile.utils.log.Logger;
import com.callator.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeofenceHelper {

    protected static final String TAG = "GeofenceHelper";

    /**
     * Queries ads for the geofence trigger with the daily limit ignored, then emits one geofence
     * per trigger of each returned ad; the result is a GeofencingRequest typed as Object, or null
     * when no ad matches.
     */
    private static Object getGeofencingRequest(Context mContext) {
        AdsDao adsDao = new AdsDao(mContext);
        AdTriggerType adTriggerType = new AdTriggerType(AdTriggerType.VALUE_GEOFENCE);
        adTriggerType.setIgnoreDailyLimit(true);
        List<Ad> geoCampaigns = adsDao.getAdsForTrigger(adTriggerType);

        if (geoCampaigns.size() > 0) {
            List<Object> mGeofenceList = new ArrayList<>();
            for (Ad campaign : geoCampaigns) {
                // The counter restarts for each ad, so an ID is unique only as the campaign ID
                // plus the trigger position.
                int i = 0;
                for (AdTriggerType cTrigger : campaign.getAdTriggerTypes()) {
                    // Example: campaign 42 with two triggers yields the IDs "42/0" and "42/1",
                    // which later come back from getTriggeringGeofenceIds.
                    String geofenceName = String.format(Locale.US, "%d/%d", campaign.getCampaignId(), i++);
                    mGeofenceList.add(GeofenceManager.createGeofence(
                            geofenceName,
                            cTrigger.getGeofenceLat(),
                            cTrigger.getGeofenceLon(),
                            cTrigger.getGeofenceRad().floatValue(),
                            cTrigger.getGeofenceEnter(),
                            cTrigger.getGeofenceExit(),
                            mContext.getResources().getInteger(R.integer.callator_geofence_loitering_delay_ms)
                    ));
                    Logger.d(TAG, String.format(Locale.US, "getGeofencingRequest: Adding Geofence %s", geofenceName));
                }
            }

            // Triggers with neither enter nor exit set added null entries; createGeofenceRequest
            // drops them before building.
            return GeofenceManager.createGeofenceRequest(mGeofenceList);
        } else {
            Logger.d(TAG, "getGeofencingRequest: No campaigns with geofences");
        }
        // A null request travels on to addGeofencingRequest, which then adds nothing while any old
        // registration is still removed.
        return null;
    }

    private static void replaceGeofences(Context context) {

        // Arguments are evaluated left to right: the FLAG_NO_CREATE lookup finds the old intent,
        // or null if nothing was registered, before FLAG_CANCEL_CURRENT cancels it and makes a
        // fresh one for the new registration.
        GeofenceManager.cancelAndSetGeofences(context,
                getGeofencingRequest(context),
                getGeofencePendingIntent(context, PendingIntent.FLAG_NO_CREATE),
                getGeofencePendingIntent(context, PendingIntent.FLAG_CANCEL_CURRENT),
                logAsRunnable("cancelAndSetGeofences: Cancel: Success"),
                logAsRunnable("cancelAndSetGeofences: Cancel: Error"),
                logAsRunnable("cancelAndSetGeofences: Set: Success"),
                logAsRunnable("cancelAndSetGeofences: Set: Error"));
    }

    private static boolean isGeofencingSet(Context mContext) {
        // A non-null lookup means a matching PendingIntent exists in the system, which is taken
        // here to mean geofences are already registered.
        boolean result = getGeofencePendingIntent(mContext, PendingIntent.FLAG_NO_CREATE) != null;
        Logger.d(TAG, String.format(Locale.US, "isGeofencingSet returns %b", result));
        return  result;
    }

    public static void setGeofences(Context context) {
        if (CallatorPermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            replaceGeofences(context);
        } else {
            Logger.d(TAG, "setGeofences: ACCESS_FINE_LOCATION not granted");
        }
    }

    public static void setGeofencesIfNotSet(Context context) {
        if (!isGeofencingSet(context)) {
            Logger.d(TAG, "setGeofencesIfNotSet: Setting Geofences");
            setGeofences(context);
        } else {
            Logger.d(TAG, "setGeofencesIfNotSet: Already set");
        }
    }

    /**
     * Builds a callback that writes the fixed message at debug level each time it is run.
     */
    private static Runnable logAsRunnable(String what) {
        return new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, what);
            }
        };
    }

    /**
     * Request code 0 and the explicit receiver intent must be the same on every call so that each
     * flag refers to the same PendingIntent.
     */
    private static PendingIntent getGeofencePendingIntent(Context context, int flags) {
        return PendingIntent.getBroadcast(context, 0,
                new Intent(context, GeofenceReceiver.class), flags);
    }

}
