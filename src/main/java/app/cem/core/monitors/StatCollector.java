package app.cem.core.monitors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lk.dialog.cemstatslibrary.containers.StatBundle;
import lk.dialog.cemstatslibrary.containers.geo.GeographicLocationInfo;
import lk.dialog.cemstatslibrary.containers.network.CellSignalInfo;
import lk.dialog.cemstatslibrary.containers.network.MobileNetworkInfo;
import lk.dialog.cemstatslibrary.containers.network.NetworkLocationInfo;
import lk.dialog.cemstatslibrary.containers.network.SubscriberInfo;
import lk.dialog.cemstatslibrary.containers.network.WirelessNetworkInfo;
import lk.dialog.cemstatslibrary.containers.system.BatteryInfo;
import lk.dialog.cemstatslibrary.containers.system.SystemInfo;

/**
 * Reads the device's state into the stat containers. What a missing permission hides stays unset.
 */
public final class StatCollector
{
    private StatCollector() {}

    /**
     * The radio tests: the low one takes the serving cell and its network location, the high one
     * also the neighbours, Wi-Fi, subscriber, battery, system and location.
     */
    public static void fill(Context context, StatBundle bundle, boolean high)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        MobileNetworkInfo mobile = mobileNetworkInfo(tm, high);
        // An unset setting reads as 0, i.e. airplane mode off.
        mobile.setAirplaneModeEnabled(Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1);
        bundle.setMobileNetworkInfo(mobile);
        NetworkLocationInfo networkLocation = new NetworkLocationInfo();
        // Read after mobileNetworkInfo, so these repeat the registered cell's identity.
        networkLocation.setCellId(String.valueOf(mobile.getCi()));
        networkLocation.setLAC(String.valueOf(mobile.getLac()));
        networkLocation.setTac(String.valueOf(mobile.getTac()));
        networkLocation.setPsc(String.valueOf(mobile.getPsc()));
        bundle.setNetworkLocationInfo(networkLocation);
        // The low radio test stops here.
        if (!high)
            return;
        bundle.setWirelessNetworkInfo(wirelessNetworkInfo(context));
        SubscriberInfo subscriber = new SubscriberInfo();
        // read turns a missing permission into null, so the field stays null instead of failing
        // the test.
        subscriber.setImsi(read(tm::getSubscriberId));
        // getImei exists only from API 26; below that no call is made.
        subscriber.setImei(Build.VERSION.SDK_INT >= 26 ? read(tm::getImei) : null);
        subscriber.setSimNumber(read(tm::getLine1Number));
        bundle.setSubscriberInfo(subscriber);
        bundle.setBatteryInfo(batteryInfo(context));
        SystemInfo system = new SystemInfo();
        system.manufacturer = Build.MANUFACTURER;
        system.model = Build.MODEL;
        system.osVersion = Build.VERSION.RELEASE;
        system.apiLevel = Build.VERSION.SDK_INT;
        bundle.setSystemInfo(system);
        bundle.setGeographicLocationInfo(location(context));
    }

    /**
     * Operator codes, network type and signal, the serving cell and, when asked, the neighbours.
     */
    public static MobileNetworkInfo mobileNetworkInfo(TelephonyManager tm, boolean neighbours)
    {
        MobileNetworkInfo mobile = new MobileNetworkInfo();
        String sim = tm.getSimOperator();
        // MCC is the first 3 digits and the MNC the rest, e.g. "12345" gives 123 and 45. Null or 3
        // characters or fewer leaves both unset.
        if (sim != null && sim.length() > 3)
        {
            mobile.setSimMCC(sim.substring(0, 3));
            mobile.setSimMNC(sim.substring(3));
        }
        String attached = tm.getNetworkOperator();
        if (attached != null && attached.length() > 3)
        {
            mobile.setAttachedMCC(attached.substring(0, 3));
            mobile.setAttachedMNC(attached.substring(3));
        }
        // Null leaves the network mode unset.
        Integer type = read(tm::getNetworkType);
        if (type != null)
            mobile.setNetworkMode(type);
        // getSignalStrength exists only from API 28.
        SignalStrength signal = Build.VERSION.SDK_INT >= 28 ? tm.getSignalStrength() : null;
        if (signal != null)
            mobile.setSignalLevel(signal.getLevel());
        List<CellInfo> cells = read(tm::getAllCellInfo);
        List<CellSignalInfo> others = new ArrayList<>();
        if (cells != null)
            for (CellInfo cell : cells)
            {
                CellSignalInfo info = cellSignalInfo(cell);
                // Every registered cell overwrites the serving values, so with several the last
                // one wins.
                if (!info.registered)
                    others.add(info);
                else
                {
                    mobile.setInCellCoverage(true);
                    mobile.setCi(info.ci);
                    mobile.setLac(info.lac);
                    mobile.setTac(info.tac);
                    mobile.setPsc(info.psc);
                    mobile.setPci(info.pci);
                    mobile.setRssi(info.dbm);
                    mobile.setAsu(info.asu);
                    // The serving cell's level replaces the one taken from SignalStrength.
                    mobile.setSignalLevel(info.level);
                    if (cell instanceof CellInfoLte)
                    {
                        CellSignalStrengthLte lte = ((CellInfoLte) cell).getCellSignalStrength();
                        mobile.setRsrp(lte.getRsrp());
                        mobile.setRsrq(lte.getRsrq());
                        mobile.setCqi(lte.getCqi());
                    }
                }
            }
        // Neighbours are always collected but attached only when asked.
        if (neighbours)
            mobile.setNeighbourInfo(others);
        return mobile;
    }

    /**
     * Other cell types keep type UNKNOWN and no identity or strength.
     */
    static CellSignalInfo cellSignalInfo(CellInfo cell)
    {
        CellSignalInfo info = new CellSignalInfo();
        info.registered = cell.isRegistered();
        CellSignalStrength strength = null;
        if (cell instanceof CellInfoLte)
        {
            CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
            info.type = "LTE";
            info.ci = id.getCi();
            info.tac = id.getTac();
            info.pci = id.getPci();
            // LTE sets no LAC or PSC, WCDMA no TAC or PCI, and GSM only CI and LAC. Fields that
            // are not set keep their defaults.
            strength = ((CellInfoLte) cell).getCellSignalStrength();
        }
        else if (cell instanceof CellInfoWcdma)
        {
            CellIdentityWcdma id = ((CellInfoWcdma) cell).getCellIdentity();
            info.type = "WCDMA";
            info.ci = id.getCid();
            info.lac = id.getLac();
            info.psc = id.getPsc();
            strength = ((CellInfoWcdma) cell).getCellSignalStrength();
        }
        else if (cell instanceof CellInfoGsm)
        {
            CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
            info.type = "GSM";
            info.ci = id.getCid();
            info.lac = id.getLac();
            strength = ((CellInfoGsm) cell).getCellSignalStrength();
        }
        else info.type = MobileNetworkInfo.UNKNOWN;
        if (strength != null)
        {
            info.dbm = strength.getDbm();
            info.asu = strength.getAsuLevel();
            info.level = strength.getLevel();
        }
        return info;
    }

    static WirelessNetworkInfo wirelessNetworkInfo(Context context)
    {
        WirelessNetworkInfo wireless = new WirelessNetworkInfo();
        // WifiManager is taken from the application context so it is not tied to the caller's
        // context.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null)
            return wireless;
        wireless.setWifiEnabled(wifi.isWifiEnabled());
        WifiInfo connection = wifi.getConnectionInfo();
        // A network ID of -1 means not connected.
        if (connection != null && connection.getNetworkId() != -1)
        {
            wireless.setWifiConnected(true);
            wireless.setSsid(connection.getSSID());
            wireless.setBssid(connection.getBSSID());
            wireless.setMac(connection.getMacAddress());
            wireless.setRssi(connection.getRssi());
            // Turns the int address into dotted IPv4 text.
            wireless.setIpAddress(Formatter.formatIpAddress(connection.getIpAddress()));
        }
        return wireless;
    }

    static BatteryInfo batteryInfo(Context context)
    {
        BatteryInfo battery = new BatteryInfo();
        // With a null receiver this returns the last sticky battery broadcast without registering
        // anything.
        Intent state = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (state == null)
            return battery;
        int level = state.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = state.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level >= 0 && scale > 0)
            battery.level = level * 100 / scale;
        int status = state.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging.
        battery.isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        // Temperature is in tenths of a degree Celsius and voltage in millivolts; both are 0 when
        // missing.
        battery.temperature = state.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        battery.voltage = state.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        return battery;
    }

    /**
     * The newest last known fix of the enabled providers.
     */
    public static GeographicLocationInfo location(Context context)
    {
        GeographicLocationInfo info = new GeographicLocationInfo();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null)
            return info;
        // Reports whether the provider is enabled, not whether it has a fix.
        info.isGpsActive = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Location best = null;
        for (String provider : manager.getProviders(true))
        {
            Location fix = read(() -> manager.getLastKnownLocation(provider));
            // Only strictly newer fixes replace the best one, so on equal times the provider
            // listed first wins.
            if (fix != null && (best == null || fix.getTime() > best.getTime()))
                best = fix;
        }
        if (best != null)
        {
            info.isLocationAvailable = true;
            info.provider = best.getProvider();
            info.latitude = best.getLatitude();
            info.longitude = best.getLongitude();
            info.altitude = best.getAltitude();
            info.accuracy = best.getAccuracy();
            info.speed = best.getSpeed();
            info.time = best.getTime();
        }
        return info;
    }

    /** The value, or null where a permission (SecurityException) or the device withholds it. */
    private static <T> T read(Callable<T> value)
    {
        try
        {
            // Any Exception gives null, not only SecurityException. Errors still propagate.
            return value.call();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
