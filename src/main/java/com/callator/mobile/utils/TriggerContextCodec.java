package com.callator.mobile.utils;

import android.os.Parcel;
import android.os.Parcelable;

/** Turns a parcelable trigger context into bytes for an alarm's intent, and back. */
public final class TriggerContextCodec {

    private TriggerContextCodec() {
    }

    public static byte[] encode(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        // Only the object's fields are written, not its class, so the reader must know which type
        // to build from the parcel.
        value.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        // marshall has already copied the data out, so the parcel can go back to the pool.
        parcel.recycle();
        return bytes;
    }

    /** The parcel, set at its start, to read the context from. */
    public static Parcel decode(byte[] bytes) {
        // The caller owns the returned parcel and recycles it after reading.
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the position at the end of the data; without this reset a read would
        // find nothing.
        parcel.setDataPosition(0);
        return parcel;
    }
}
