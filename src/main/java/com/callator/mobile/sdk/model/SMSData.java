/*
 * Carries an SMS sender and body and lets Android pass them between components through a Parcel:
 * writeToParcel stores both strings, and CREATOR rebuilds an instance through the Parcel
 * constructor.
 */
package com.callator.mobile.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SMSData implements Parcelable {

    /**
     * Sender of SMS message.
     */
    private String msgFrom;
    /**
     * SMS message body.
     */
    private String msgBody;

    /**
     * Creates SMS data from sender and body.
     *
     * @param msgFrom - sender
     * @param msgBody - body
     */
    public SMSData(String msgFrom, String msgBody) {
        this.msgFrom = msgFrom;
        this.msgBody = msgBody;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public String getMsgFrom() {
        return msgFrom;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public void setMsgFrom(String msgFrom) {
        this.msgFrom = msgFrom;
    }

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgFrom);
        dest.writeString(msgBody);
    }

    public static final Parcelable.Creator<SMSData> CREATOR = new Parcelable.Creator<SMSData>() {

        @Override
        public SMSData createFromParcel(Parcel source) {
            return new SMSData(source);
        }

        @Override
        public SMSData[] newArray(int size) {
            return new SMSData[size];
        }
    };

    /**
     * Leaves both fields null until the setters are called.
     */
    public SMSData() {
        // do nothing
    }

    protected SMSData(Parcel in) {
        msgFrom = in.readString();
        msgBody = in.readString();
    }
}
