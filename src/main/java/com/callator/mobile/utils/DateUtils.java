package com.callator.mobile.utils;

import java.util.Calendar;
import java.util.Date;

/** Date helpers. */
public final class DateUtils {

    private DateUtils() {
    }

    public static boolean isSameDay(Date a, Date b) {
        // A null date never matches, even when both dates are null.
        if (a == null || b == null) {
            return false;
        }
        // Both dates use the device's default zone, so two instants can share a day here but not
        // in UTC.
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}
