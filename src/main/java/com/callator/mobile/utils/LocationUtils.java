package com.callator.mobile.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.callator.mobile.sdk.permissions.CallatorPermissionUtil;

/** The device's last known location, distances, and coordinates masked to a coarse grid. */
public final class LocationUtils {

    private LocationUtils() {
    }

    @SuppressLint("MissingPermission")
    public static Location getLastLocation(Context context) {
        // Either coarse or fine permission is enough. With neither, the method returns null
        // without asking the manager.
        if (!CallatorPermissionUtil.hasPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                && !CallatorPermissionUtil.hasPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are asked. Of their cached fixes the newest by time wins, and the
        // result is null if none has a fix.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /** Metres between two points. */
    public static double distance(double lat1, double lon1, Double lat2, Double lon2) {
        float[] results = new float[1];
        // lat2 and lon2 are unboxed here, so a null throws NullPointerException.
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    public static String maskLatitude(String latitude) {
        return mask(latitude);
    }

    public static String maskLongitude(String longitude) {
        return mask(longitude);
    }

    /** Two decimals, about a kilometre. */
    private static String mask(String coordinate) {
        // Locale.US keeps the decimal point a dot in every device locale. For example, "6.927079"
        // gives "6.93". Non-numeric text throws NumberFormatException.
        return String.format(java.util.Locale.US, "%.2f", Double.parseDouble(coordinate));
    }
}
