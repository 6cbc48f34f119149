package lk.dialog.cemstatslibrary.containers.network;

import java.util.List;

/**
 * This class contains information regarding the SIM card configuration of the device:
 * the data, call and SMS preference SIMs and the info of each SIM card.
 */
public class SIMConfigurationInfo {

    /**
     * Identifies the SIM used for mobile data, stored as a string; no format is checked here.
     */
    public String dataPreferenceSIM;
    /**
     * Identifies the SIM used for calls, stored in the same form as dataPreferenceSIM.
     */
    public String callPreferenceSIM;
    /**
     * Identifies the SIM used for SMS.
     */
    public String textPreferenceSIM;
    /**
     * One entry per inserted SIM; null until it is set.
     */
    public List<SIMCardInfo> simCardInfoList;

    public String getCallPreferenceSIM() {
        return callPreferenceSIM;
    }

    public String getDataPreferenceSIM() {
        return dataPreferenceSIM;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public List<SIMCardInfo> getSimCardInfoList() {
        return simCardInfoList;
    }

    public String getTextPreferenceSIM() {
        return textPreferenceSIM;
    }

    public void setCallPreferenceSIM(String callPreferenceSIM) {
        this.callPreferenceSIM = callPreferenceSIM;
    }

    public void setDataPreferenceSIM(String dataPreferenceSIM) {
        this.dataPreferenceSIM = dataPreferenceSIM;
    }

    public void setSimCardInfoList(List<SIMCardInfo> simCardInfoList) {
        this.simCardInfoList = simCardInfoList;
    }

    public void setTextPreferenceSIM(String textPreferenceSIM) {
        this.textPreferenceSIM = textPreferenceSIM;
    }
}
