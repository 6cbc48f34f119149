/*
 * Holds a call-drop event: the constructor sets the reference ID, time and type code, while
 * location and mobile network info are attached later through setters and stay null until then.
 * The fields are public, so the setters and direct assignment change the same state.
 */
package lk.dialog.cemstatslibrary.containers.events;

import java.util.Date;

import lk.dialog.cemstatslibrary.containers.geo.GeographicLocationInfo;
import lk.dialog.cemstatslibrary.containers.network.MobileNetworkInfo;

public class CallDropEventDetails implements CEMEventDetails {

    public Date date;
    public GeographicLocationInfo locationInfo;
    public Integer eventTypeID;
    public String referenceID;
    public MobileNetworkInfo mobileNetworkInfo;

    /**
     * The type code is stored as given and is not checked against Actions.EVENT_CALLDROP. The Date
     * reference is kept, not copied, so later changes to the caller's Date show through
     * getTimestamp.
     */
    public CallDropEventDetails(String referenceID, Date timeofEvent, Integer eventTypeID){
        this.referenceID = referenceID;
        this.date = timeofEvent;
        this.eventTypeID = eventTypeID;
    }

    public GeographicLocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(GeographicLocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public MobileNetworkInfo getMobileNetworkInfo() {
        return mobileNetworkInfo;
    }

    public void setMobileNetworkInfo(MobileNetworkInfo mobileNetworkInfo) {
        this.mobileNetworkInfo = mobileNetworkInfo;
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
