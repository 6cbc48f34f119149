package com.callator.mobile.utils;

import java.util.Calendar;

/** The current time, as a calendar. */
public class CalendarProvider {

    public Calendar getCalendar() {
        // Each call makes a new calendar in the device's default zone and locale.
        return Calendar.getInstance();
    }
}
