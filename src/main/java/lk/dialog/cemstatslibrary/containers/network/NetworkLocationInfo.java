package lk.dialog.cemstatslibrary.containers.network;

import com.google.gson.annotations.SerializedName;

/**
 * This class holds network location information related to the client device.
 */
public class NetworkLocationInfo {


    /**
     * Used Cell ID
     **/
    public String cellId;
    /**
     * Primary Scrambling Code
     **/
    @SerializedName("PSC")
    public String psc;
    /**
     * Tracking Area Code
     **/
    @SerializedName("TAC")
    public String tac;
    /**
     * Location Area Code
     **/
    @SerializedName("lac")
    public String LAC;

    /**
     * Stored as text, unlike the int cell fields of MobileNetworkInfo.
     */
    public String getCellId() {
        return cellId;
    }

    /**
     * The field is named LAC but is written to JSON as "lac"; the other codes are written in upper
     * case.
     */
    public String getLAC() {
        return LAC;
    }

    public String getPsc() {
        return psc;
    }

    public String getTac() {
        return tac;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public void setLAC(String LAC) {
        this.LAC = LAC;
    }

    public void setPsc(String psc) {
        this.psc = psc;
    }

    public void setTac(String tac) {
        this.tac = tac;
    }
}
