/*
 * Holds one snapshot of collected statistics: battery, geographic location, mobile and wireless
 * network, network location, subscriber, and system details, plus a reference number. It has no
 * constructor logic, so every part is null until its setter runs. The fields are public, so
 * callers can assign them directly instead of using the paired getters and setters, which only
 * read or replace the reference.
 */
package lk.dialog.cemstatslibrary.containers;

import lk.dialog.cemstatslibrary.containers.geo.GeographicLocationInfo;
import lk.dialog.cemstatslibrary.containers.network.MobileNetworkInfo;
import lk.dialog.cemstatslibrary.containers.network.NetworkLocationInfo;
import lk.dialog.cemstatslibrary.containers.network.SubscriberInfo;
import lk.dialog.cemstatslibrary.containers.network.WirelessNetworkInfo;
import lk.dialog.cemstatslibrary.containers.system.BatteryInfo;
import lk.dialog.cemstatslibrary.containers.system.SystemInfo;

public class StatBundle
{
    /**
     * Each part is an independent reference. Setting one never clears or touches another, and a
     * bundle can be passed around with only some parts filled.
     */
    public BatteryInfo batteryInfo;
    public GeographicLocationInfo geographicLocationInfo;
    public MobileNetworkInfo mobileNetworkInfo;
    public NetworkLocationInfo networkLocationInfo;
    /**
     * A plain string kept alongside the parts. Nothing here checks or formats it.
     */
    public String referenceNumber;
    public SubscriberInfo subscriberInfo;
    public SystemInfo systemInfo;
    public WirelessNetworkInfo wirelessNetworkInfo;

    public BatteryInfo getBatteryInfo()
    {
        return this.batteryInfo;
    }

    public GeographicLocationInfo getGeographicLocationInfo() {
        return this.geographicLocationInfo;
    }

    public MobileNetworkInfo getMobileNetworkInfo() {
        return this.mobileNetworkInfo;
    }

    public NetworkLocationInfo getNetworkLocationInfo() {
        return this.networkLocationInfo;
    }

    public String getReferenceNumber() {
        return this.referenceNumber;
    }

    public SubscriberInfo getSubscriberInfo() {
        return this.subscriberInfo;
    }

    public SystemInfo getSystemInfo() {
        return this.systemInfo;
    }

    public WirelessNetworkInfo getWirelessNetworkInfo() {
        return this.wirelessNetworkInfo;
    }

    public void setBatteryInfo(BatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    public void setGeographicLocationInfo(GeographicLocationInfo geographicLocationInfo) {
        this.geographicLocationInfo = geographicLocationInfo;
    }

    public void setMobileNetworkInfo(MobileNetworkInfo mobileNetworkInfo) {
        this.mobileNetworkInfo = mobileNetworkInfo;
    }

    public void setNetworkLocationInfo(NetworkLocationInfo networkLocationInfo) {
        this.networkLocationInfo = networkLocationInfo;
    }

    /**
     * Accepts null, which simply resets the value to its unset state.
     */
    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public void setSubscriberInfo(SubscriberInfo subscriberInfo) {
        this.subscriberInfo = subscriberInfo;
    }

    public void setSystemInfo(SystemInfo systemInfo) {
        this.systemInfo = systemInfo;
    }

    public void setWirelessNetworkInfo(WirelessNetworkInfo wirelessNetworkInfo) {
        this.wirelessNetworkInfo = wirelessNetworkInfo;
    }
}
