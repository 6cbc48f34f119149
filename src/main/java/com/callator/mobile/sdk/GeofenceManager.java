/*
 * Wraps the Play services geofencing API behind Object-typed parameters and return values, so
 * callers pass geofences, requests and events without naming those types; each method casts back
 * internally. cancelAndSetGeofences removes the old registration when there is one and, from
 * either its success or its failure callback, adds the new request, so adding waits until removal
 * has settled. The event helpers unwrap a GeofencingEvent built from the receiver's intent into
 * its error state, its transition type and the request IDs that triggered it.
 */
package com.callator.mobile.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;

import java.util.ArrayList;
import java.util.List;

public class GeofenceManager {

    /**
     * A null request, as produced when no ad has geofences, is skipped silently and neither
     * callback runs.
     */
    private static void addGeofencingRequest(GeofencingRequest gfRequest, GeofencingClient client, PendingIntent geoPendingIntent, Runnable onSuccess, Runnable onError) {
        if (gfRequest != null) {
            client.addGeofences(gfRequest, geoPendingIntent).
                addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void v1) {
                        onSuccess.run();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e1) {
                        onError.run();
                    }
                });
        } // else do nothing
    }

    public static void cancelAndSetGeofences(final Context context, final Object geofencingRequest, PendingIntent cancelPendingIntent, final PendingIntent addPendingIntent, final Runnable cancelOnSuccess, final Runnable cancelOnError, final Runnable addOnSuccess, final Runnable addOnError) {
        final GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);

        // Null means nothing was registered before, so the add is started at once.
        if (cancelPendingIntent != null) {
            geofencingClient.removeGeofences(cancelPendingIntent)
                    .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void v) {
                            // The add begins only after removal has settled, whether it succeeded
                            // or not; the cancel callback runs once the add has been started, not
                            // once it has finished.
                            addGeofencingRequest((GeofencingRequest) geofencingRequest, geofencingClient, addPendingIntent, addOnSuccess, addOnError);
                            cancelOnSuccess.run();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            addGeofencingRequest((GeofencingRequest) geofencingRequest, geofencingClient, addPendingIntent, addOnSuccess, addOnError);
                            cancelOnError.run();
                        }
                    });
        } else {
            addGeofencingRequest((GeofencingRequest) geofencingRequest, geofencingClient, addPendingIntent, addOnSuccess, addOnError);
        }

    }

    /**
     * Enter is mapped to DWELL, not ENTER, so a transition fires only after staying inside for the
     * loitering delay. Both flags false gives no geofence (null), which the request skips.
     */
    public static Object createGeofence(String name, Double lat, Double lon, float radius, Boolean enter, Boolean exit, int loiteringDelay) {
        if (!enter && !exit) {
            return null;
        }
        return new Geofence.Builder()
                .setRequestId(name)
                .setCircularRegion(lat, lon, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes((enter ? Geofence.GEOFENCE_TRANSITION_DWELL : 0) | (exit ? Geofence.GEOFENCE_TRANSITION_EXIT : 0))
                .setLoiteringDelay(loiteringDelay)
                .build();
    }

    public static Object createGeofenceRequest(List<Object> geofences) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // No initial trigger when the geofences are added.
        builder.setInitialTrigger(0);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(generateGeofencesList(geofences));

        // Return a GeofencingRequest.
        return builder.build();
    }

    /**
     * Casts the whole list without a check and keeps only the non-null entries; any element that
     * is not a Geofence throws ClassCastException during the loop.
     */
    private static List<Geofence> generateGeofencesList(List<Object> collection)
    {
        List<Geofence> mTransitionGeofences = new ArrayList<>();
        for (Geofence o : (List<Geofence>)(Object)collection) {
            if (o != null) {
                mTransitionGeofences.add(o);
            }
        }
        return mTransitionGeofences;
    }

    public static int getGeoError(Object event) {
        // The cast succeeds only for an event obtained from getGeofencingEvent.
        return ((GeofencingEvent)event).getErrorCode();
    }

    public static Object getGeofencingEvent(Intent intent) {
        return GeofencingEvent.fromIntent(intent);
    }

    public static List<String> getTriggeringGeofenceIds(Object event) {
        // The request IDs returned are the names given in createGeofence, such as "42/0" from
        // GeofenceHelper.
        List<Geofence> triggeringGeofences = ((GeofencingEvent)event).getTriggeringGeofences();
        List<String> result = new ArrayList<>();
        for (Geofence triggeringGeofence : triggeringGeofences) {
            result.add(triggeringGeofence.getRequestId());
        }

        return result;
    }

    public static boolean hasError(Object event) {
        return ((GeofencingEvent)event).hasError();
    }

    /**
     * ENTER is never requested because enter is mapped to DWELL, so DWELL and EXIT are the only
     * transitions registered here.
     */
    public static boolean isTransitionDwellOrExit(Object event) {
        int transition = ((GeofencingEvent) event).getGeofenceTransition();
        return transition == Geofence.GEOFENCE_TRANSITION_DWELL || transition == Geofence.GEOFENCE_TRANSITION_EXIT;
    }
}
