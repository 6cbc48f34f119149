/*
 * Records a network change. The constructor takes its arguments in the order time, type code,
 * reference ID, unlike the other event classes, which take the reference ID first. Location and
 * reason are set later and stay null until then.
 */
package lk.dialog.cemstatslibrary.containers.events;

import java.util.Date;

import lk.dialog.cemstatslibrary.containers.geo.GeographicLocationInfo;

public class NetworkChangeEventDetails implements CEMEventDetails {

    public Date timeStamp;
    public Integer eventTypeID;
    public GeographicLocationInfo locationInfo;
    /**
     * Only referenceID is set by the constructor; reason is whatever String setReason last
     * received.
     */
    public String referenceID, reason;

    public NetworkChangeEventDetails(Date timeStamp, Integer eventTypeID, String referenceID){
        this.timeStamp = timeStamp;
        this.eventTypeID = eventTypeID;
        this.referenceID = referenceID;
    }

    @Override
    public Date getTimestamp() {
        return timeStamp;
    }

    @Override
    public Integer getEventTypeID() {
        return eventTypeID;
    }

    @Override
    public String getReferenceID() {
        return referenceID;
    }

    public GeographicLocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(GeographicLocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
