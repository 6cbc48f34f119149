/*
 * Describes an internet-unusable event with lists of mobile network and network location readings
 * instead of single values. Its type code is fixed in the class rather than passed in, and the
 * location and both lists stay null until their setters run.
 */
package lk.dialog.cemstatslibrary.containers.events;

import java.util.Date;
import java.util.List;

import lk.dialog.cemstatslibrary.containers.geo.GeographicLocationInfo;
import lk.dialog.cemstatslibrary.containers.network.MobileNetworkInfo;
import lk.dialog.cemstatslibrary.containers.network.NetworkLocationInfo;

public class InternetUnusableEventDetails implements CEMEventDetails {

    public Date date;
    /**
     * This primitive int is preset to 6, the same value as Actions.EVENT_INTERNET_UNUSABLE, and no
     * constructor changes it. getEventTypeID boxes it into an Integer, so the result is never
     * null, whereas the Integer fields of the other event classes can be.
     */
    public int eventTypeID = 6;
    public String referenceID;
    public GeographicLocationInfo locationInfo;
    /**
     * The setters store the list references directly, so later changes the caller makes to the
     * same list are seen here.
     */
    public List<MobileNetworkInfo> mobileNetworkInfo;
    public List<NetworkLocationInfo> networkLocationInfo;

    public InternetUnusableEventDetails(String referenceID, Date timeofEvent){
        this.referenceID = referenceID;
        this.date = timeofEvent;
    }

    public GeographicLocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(GeographicLocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public List<MobileNetworkInfo> getMobileNetworkInfo() {
        return mobileNetworkInfo;
    }

    public List<NetworkLocationInfo> getNetworkLocationInfo() {
        return networkLocationInfo;
    }

    public void setNetworkLocationInfo(List<NetworkLocationInfo> networkLocationInfo) {
        this.networkLocationInfo = networkLocationInfo;
    }

    public void setMobileNetworkInfo(List<MobileNetworkInfo> mobileNetworkInfo) {
        this.mobileNetworkInfo = mobileNetworkInfo;
    }

    @Override
    public Integer getEventTypeID() {
        return eventTypeID;
    }

    @Override
    public String getReferenceID() {
        return referenceID;
    }

    @Override
    public Date getTimestamp() {
        return date;
    }
}
