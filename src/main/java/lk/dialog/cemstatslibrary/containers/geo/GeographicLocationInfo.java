package lk.dialog.cemstatslibrary.containers.geo;

/**
 * The device's latest location fix. isLocationAvailable stays false when no provider had a fix.
 */
public class GeographicLocationInfo
{
    /**
     * Check this before the rest: latitude and longitude start at 0, which is itself a valid
     * point.
     */
    public boolean isLocationAvailable;
    public boolean isGpsActive;
    public String provider;
    public double latitude;
    public double longitude;
    public double altitude;
    public float accuracy;
    public float speed;
    public long time;
}
