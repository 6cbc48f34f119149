package lk.dialog.cemstatslibrary.containers.network;

import com.google.gson.annotations.SerializedName;

/**
 * This class contains subscriber information: IMSI, IMEI and the SIM number.
 */
public class SubscriberInfo {


    /*SIM IMSI*/
    @SerializedName("IMSI")
    public String imsi;

    /*Device IMEI*/
    @SerializedName("IMEI")
    public String imei;

    /*SIM Number*/
    public String simNumber;

    /**
     * Serialized to JSON under the key "IMEI".
     */
    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    /**
     * SIM number as stored by the caller; it has no serialized name, so the field name is the key.
     */
    public String getSimNumber() {
        return simNumber;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    /**
     * No check or formatting is done here.
     */
    public void setSimNumber(String simNumber) {
        this.simNumber = simNumber;
    }
}
