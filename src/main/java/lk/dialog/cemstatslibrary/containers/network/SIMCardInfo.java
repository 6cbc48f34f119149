/*
 * Carries the details of one inserted SIM: slot and subscription indexes, operator name, country
 * and network codes, roaming flag and IMSI, with plain accessors and no derived values. Gson's
 * SerializedName gives mcc, mnc and imsi the upper-case JSON keys "MCC", "MNC" and "IMSI", while
 * the other fields serialize under their Java names.
 */
package lk.dialog.cemstatslibrary.containers.network;

import com.google.gson.annotations.SerializedName;

/**
 *This class contains information regarding the inserted SIM cards.
 */
public class SIMCardInfo {

    /*SIM slot Index*/
    public int slotIndex;

    /*SIM Subscription Index*/
    public int subscriptionIndex;

    /*SIM Operator*/
    public String operatorName;

    /*Mobile Country Code*/
    @SerializedName("MCC")
    public String mcc;

    /*Mobile Network Code*/
    @SerializedName("MNC")
    public  String mnc;

    /*Is the carrier connected through roaming?*/
    public boolean isRoaming;

    /*SIM IMSI*/
    @SerializedName("IMSI")
    public String imsi;

    public String getImsi() {
        return imsi;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public int getSlotIndex() {
        return slotIndex;
    }

    public int getSubscriptionIndex() {
        return subscriptionIndex;
    }

    public boolean isRoaming() {
        return isRoaming;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    /**
     * Assigns the field isRoaming, which Gson writes under that name and which the isRoaming
     * getter returns.
     */
    public void setRoaming(boolean roaming) {
        isRoaming = roaming;
    }

    public void setSlotIndex(int slotIndex) {
        this.slotIndex = slotIndex;
    }

    public void setSubscriptionIndex(int subscriptionIndex) {
        this.subscriptionIndex = subscriptionIndex;
    }
}
