/*
 * The smallest call event record: reference ID, time, type code and an optional location, with no
 * mobile network info, unlike the call-drop and SMS records.
 */
package lk.dialog.cemstatslibrary.containers.events;

import java.util.Date;

import lk.dialog.cemstatslibrary.containers.geo.GeographicLocationInfo;

public class VoiceCallEventDetails implements CEMEventDetails {

    public String referenceID;
    public Integer eventTypeID;
    public Date date;
    public GeographicLocationInfo locationInfo;

    /**
     * Takes reference ID, then time, then type code, the same order as most event classes;
     * NetworkChangeEventDetails is the exception.
     */
    public VoiceCallEventDetails(String referenceID, Date timeofEvent, Integer eventTypeID){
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
