package lk.dialog.cemstatslibrary.containers.network;

/**
 * This class holds network location related information of the mobile device
 */
public class NetLocationInfo {


    /*Is network location currently active*/
    public boolean isNetActive;

    /*Accuracy of the network location*/
    public int netAccuracy;

    /*Altitude of the network location*/
    public double netAltitude;

    /*Location in degrees*/
    public double netLatitude;

    /*Location in degrees*/
    public double netLongitude;

    /*Current speed of the network location*/
    public float netSpeed;


    /*Is the location a coarse location*/
    public boolean isCorseLocation;

    /**
     * Accuracy of the network location fix; the type is int, so any fraction is dropped by the
     * caller before it is stored.
     */
    public int getNetAccuracy() {
        return netAccuracy;
    }

    /**
     * Altitude of the network location; 0 when it was never set.
     */
    public double getNetAltitude() {
        return netAltitude;
    }

    /**
     * A primitive double, so an unset latitude reads as 0.0 and cannot be told apart from a real
     * value of zero.
     */
    public double getNetLatitude() {
        return netLatitude;
    }

    public double getNetLongitude() {
        return netLongitude;
    }

    /**
     * Speed of the network location; 0 when it was never set.
     */
    public float getNetSpeed() {
        return netSpeed;
    }

    public boolean isCorseLocation() {
        return isCorseLocation;
    }

    public boolean isNetActive() {
        return isNetActive;
    }

    /**
     * Sets whether the stored fix is a coarse location.
     */
    public void setCorseLocation(boolean corseLocation) {
        isCorseLocation = corseLocation;
    }

    public void setNetAccuracy(int netAccuracy) {
        this.netAccuracy = netAccuracy;
    }

    /**
     * Unset locations report false here, so this should be checked before the coordinates are
     * read.
     */
    public void setNetActive(boolean netActive) {
        isNetActive = netActive;
    }

    public void setNetAltitude(double netAltitude) {
        this.netAltitude = netAltitude;
    }

    public void setNetLatitude(double netLatitude) {
        this.netLatitude = netLatitude;
    }

    public void setNetLongitude(double netLongitude) {
        this.netLongitude = netLongitude;
    }

    public void setNetSpeed(float netSpeed) {
        this.netSpeed = netSpeed;
    }
}
