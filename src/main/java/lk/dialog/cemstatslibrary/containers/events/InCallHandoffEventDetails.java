/*
 * Records a handoff during a call as a previous and a current mobile network info, plus location,
 * reference ID, time and type code. Only the last three are set by the constructor; both network
 * infos and the location start null and are filled in by their setters.
 */
package lk.dialog.cemstatslibrary.containers.events;

import java.util.Date;

import lk.dialog.cemstatslibrary.containers.geo.GeographicLocationInfo;
import lk.dialog.cemstatslibrary.containers.network.MobileNetworkInfo;

public class InCallHandoffEventDetails implements CEMEventDetails {

    public Date date;
    /**
     * Two separate slots declared together; each stays null until its own setter runs, so one can
     * be set without the other and readers must check both.
     */
    public MobileNetworkInfo previousMobileNetworkInfo, currentMobileNetworkInfo;
    public GeographicLocationInfo locationInfo;
    public Integer eventTypeID;
    public String referenceID;

    /**
     * Unlike InternetUnusableEventDetails, the type code comes from the caller, and nothing here
     * ties it to Actions.EVENT_INCALL_HANDOFF (5).
     */
    public InCallHandoffEventDetails(String referenceID, Date timeofEvent, Integer eventTypeID){
        this.referenceID = referenceID;
        this.date = timeofEvent;
        this.eventTypeID = eventTypeID;
    }


    public MobileNetworkInfo getPreviousMobileNetworkInfo() {
        return previousMobileNetworkInfo;
    }

    public void setPreviousMobileNetworkInfo(MobileNetworkInfo previousMobileNetworkInfo) {
        this.previousMobileNetworkInfo = previousMobileNetworkInfo;
    }

    public MobileNetworkInfo getCurrentMobileNetworkInfo() {
        return currentMobileNetworkInfo;
    }

    public void setCurrentMobileNetworkInfo(MobileNetworkInfo currentMobileNetworkInfo) {
        this.currentMobileNetworkInfo = currentMobileNetworkInfo;
    }

    public GeographicLocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(GeographicLocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    @Override
    public Integer getEventTypeID() {
        return eventTypeID;
    }

    public String getReferenceID() {
        return referenceID;
    }

    @Override
    public Date getTimestamp() {
        return date;
    }
}
