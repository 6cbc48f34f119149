package lk.dialog.cemstatslibrary.containers.network;

import java.util.List;

/**
 * This class holds wireless network information of the mobile device.
 */
public class WirelessNetworkInfo {

    /*Is a WiFi network currently connected*/
    public boolean isWifiConnected=false;

    /*Is WiFi currently enabled*/
    public boolean isWifiEnabled=false;

    /*SSID / Service Set Identifier*/
    public String ssid="NULL";

    /*Access points BSSID*/
    public String bssid="NULL";

    /*MAC address of the WiFi interface*/
    public String mac="NULL";

    //IP Address of the wifi connection
    public String ipAddress="NULL";

    /**
     * RSSI information of the current Wifi connection
     */
    public int rssi;

    /*List of Detected APs*/
    public List<String> detectedAPs;

    /**
     * Returns the string "NULL" rather than null until a value is set. This applies to ssid, mac
     * and ipAddress as well.
     */
    public String getBssid() {
        return bssid;
    }

    /**
     * Null until set, unlike the string fields, which start as "NULL".
     */
    public List<String> getDetectedAPs() {
        return detectedAPs;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getMac() {
        return mac;
    }

    /**
     * Signal strength of the current WiFi connection; 0 when it was never set.
     */
    public int getRssi() {
        return rssi;
    }

    public String getSsid() {
        return ssid;
    }

    /**
     * Starts as false, so it reports no connection until it is set.
     */
    public boolean isWifiConnected() {
        return isWifiConnected;
    }

    public boolean isWifiEnabled() {
        return isWifiEnabled;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setDetectedAPs(List<String> detectedAPs) {
        this.detectedAPs = detectedAPs;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }


    public void setWifiConnected(boolean wifiConnected) {
        isWifiConnected = wifiConnected;
    }

    public void setWifiEnabled(boolean wifiEnabled) {
        isWifiEnabled = wifiEnabled;
    }

}
