/*
 * Holds a snapshot of the connected cellular network: SIM and attached network codes, cell
 * identifiers, signal metrics and a list of neighbouring cells, all as public fields with matching
 * accessors. The integer networkMode is the one field with logic around it: two switch methods
 * turn it into display strings, and setNetworkMode also stores the detailed name in
 * networkTechnology so the two stay in step. Callers that assign the public networkMode field
 * directly skip that step.
 */
package lk.dialog.cemstatslibrary.containers.network;

import android.telephony.TelephonyManager;

import java.util.List;

/**
 * This class holds information regarding the connected cellular network.
 */
public class MobileNetworkInfo {
    /**
     * Shared label for the four HSPA family codes in getHumanReadableNetworkModeString, so HSDPA,
     * HSUPA, HSPAP and HSPA all read the same.
     */
    public final static String NET_3G_HSPA="3G (HSPA)";
    /**
     * Fallback returned by both mode-string methods for any code they do not list.
     */
    public final static String UNKNOWN="Unknown";


    /*Neighbouring cell information*/
    public List<CellSignalInfo> neighbourInfo;


    /*IS the device attached to the cells?*/
    public boolean isInCellCoverage;

    /*SIM Mobile Network Code*/
    public String simMNC;

    /*SIM Mobile Country Code*/
    public String simMCC;

    /**
     * Type of the cellular data connection
     */
    public String dataConncetionType;

    public String apn;

    /**
     * Written by setNetworkMode through setNetworkTechnology; getNetworkTechnology does not read
     * this field but recomputes the name, so a value stored with setNetworkTechnology alone is
     * visible only through the field.
     */
    public String networkTechnology;

    public boolean isAirplaneModeEnabled;


    /*Attached network Mobile Country Code*/
    public String attachedMCC;
    /*Attached network Mobile Network Code*/
    public String attachedMNC;

    public int tac;

    public int signalLevel;

    /*Current Signal Strength as Arbitrary Strength Unit (asu)*/
    public int asu;

    /*Received Signal Strength Indicator*/
    public int rssi;

    public int lac;

    /*Primary Scrambling Code*/
    public int psc;

    /*Physical Cell identifier*/
    public int pci;

    /*Cell identity*/
    public int ci;

    /*LTE Reference Signal Received Power*/
    public int rsrp;

    /*LTE Reference Signal Received Quality*/
    public int rsrq;


    /*Channel Quality Indicator*/
    public int cqi;

    /**
     * Holds a TelephonyManager NETWORK_TYPE_* code; left at 0 it matches no case in either switch,
     * so both mode-string methods yield UNKNOWN.
     */
    public  int networkMode;

    public String getApn() {
        return apn;
    }

    public int getAsu() {
        return asu;
    }

    public String getAttachedMCC() {
        return attachedMCC;
    }

    public String getAttachedMNC() {
        return attachedMNC;
    }

    public int getCi() {
        return ci;
    }

    public int getCqi() {
        return cqi;
    }

    public String getDataConncetionType() {
        return dataConncetionType;
    }

    /**
     * Coarse generation label: EDGE and GPRS give "2G", UMTS alone gives "3G", the HSPA group
     * gives NET_3G_HSPA, and LTE and CDMA get their own labels. For example NETWORK_TYPE_HSPAP
     * returns "3G (HSPA)". Codes named by getNetworkModeString but absent here, such as EVDO_A or
     * 1xRTT, fall to UNKNOWN.
     */
    public String getHumanReadableNetworkModeString(){
        switch (getNetworkMode()){
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return NET_3G_HSPA;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return " 4G LTE";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            default:return UNKNOWN;
            
        }
    }
    /**
     * Detailed name, one string per listed TelephonyManager code; it reads through getNetworkMode,
     * so it reflects the current networkMode on every call. For example NETWORK_TYPE_EVDO_B
     * returns "EVDO B", and an unlisted code returns UNKNOWN.
     */
    public String getNetworkModeString(){
        switch (getNetworkMode()){
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPAP";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVDO O";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVDO A";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "EVDO B";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "EHRPD";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "IDEN";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            default:return UNKNOWN;
        }
    }
    public int getLac() {
        return lac;
    }

    /**
     * Returns the stored list reference itself, so changes the caller makes to it show up in this
     * object; it is null if never set.
     */
    public List<CellSignalInfo> getNeighbourInfo() {
        return neighbourInfo;
    }

    public int getNetworkMode() {
        return networkMode;
    }

    /**
     * Derived on each call from networkMode via getNetworkModeString rather than from the
     * networkTechnology field.
     */
    public String getNetworkTechnology() {
        return getNetworkModeString();
    }

    public int getPci() {
        return pci;
    }

    public int getPsc() {
        return psc;
    }

    public int getRsrp() {
        return rsrp;
    }

    public int getRsrq() {
        return rsrq;
    }

    public int getRssi() {
        return rssi;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public String getSimMCC() {
        return simMCC;
    }

    public String getSimMNC() {
        return simMNC;
    }

    public int getTac() {
        return tac;
    }

    public boolean isAirplaneModeEnabled() {
        return isAirplaneModeEnabled;
    }

    public boolean isInCellCoverage() {
        return isInCellCoverage;
    }

    public void setAirplaneModeEnabled(boolean airplaneModeEnabled) {
        isAirplaneModeEnabled = airplaneModeEnabled;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public void setAsu(int asu) {
        this.asu = asu;
    }

    public void setAttachedMCC(String attachedMCC) {
        this.attachedMCC = attachedMCC;
    }

    public void setAttachedMNC(String attachedMNC) {
        this.attachedMNC = attachedMNC;
    }

    public void setCi(int ci) {
        this.ci = ci;
    }

    public void setCqi(int cqi) {
        this.cqi = cqi;
    }

    public void setDataConncetionType(String dataConncetionType) {
        this.dataConncetionType = dataConncetionType;
    }

    public void setInCellCoverage(boolean inCellCoverage) {
        isInCellCoverage = inCellCoverage;
    }

    public void setLac(int lac) {
        this.lac = lac;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setNeighbourInfo(List<CellSignalInfo> neighbourInfo) {
        this.neighbourInfo = neighbourInfo;
    }

    /**
     * Order matters: networkMode is assigned first because getNetworkModeString reads it, and the
     * resulting name is then stored in networkTechnology. For example, passing NETWORK_TYPE_LTE
     * sets networkTechnology to "LTE".
     */
    public void setNetworkMode(int networkMode) {
        this.networkMode = networkMode;
        setNetworkTechnology(getNetworkModeString());
    }

    public void setNetworkTechnology(String networkTechnology) {
        this.networkTechnology = networkTechnology;
    }

    public void setPci(int pci) {
        this.pci = pci;
    }

    public void setPsc(int psc) {
        this.psc = psc;
    }

    public void setRsrp(int rsrp) {
        this.rsrp = rsrp;
    }

    public void setRsrq(int rsrq) {
        this.rsrq = rsrq;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public void setSimMCC(String simMCC) {
        this.simMCC = simMCC;
    }

    public void setSimMNC(String simMNC) {
        this.simMNC = simMNC;
    }

    public void setTac(int tac) {
        this.tac = tac;
    }
}
