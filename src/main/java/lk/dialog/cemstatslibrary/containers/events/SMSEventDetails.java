/*
 * Holds an SMS event: the constructor sets the reference ID, time and type code, and the setters
 * add an optional location, mobile network info and peer network, each null until assigned. The
 * getters return the fields unchanged, so callers must handle those nulls.
 */
package lk.dialog.cemstatslibrary.containers.events;

import java.util.Date;

import lk.dialog.cemstatslibrary.containers.geo.GeographicLocationInfo;
import lk.dialog.cemstatslibrary.containers.network.MobileNetworkInfo;

public class SMSEventDetails implements CEMEventDetails {

    public Date date;
    public GeographicLocationInfo locationInfo;
    public Integer eventTypeID;
    /**
     * peerNetwork is declared with referenceID but is not set by the constructor; it holds
     * whatever String setPeerNetwork receives, and nothing here parses or checks it.
     */
    public String referenceID, peerNetwork;
    public MobileNetworkInfo mobileNetworkInfo;

    public SMSEventDetails(String referenceID, Date timeofEvent, Integer eventTypeID){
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

    public String getPeerNetwork() {
        return peerNetwork;
    }

    public void setPeerNetwork(String peerNetwork) {
        this.peerNetwork = peerNetwork;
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
