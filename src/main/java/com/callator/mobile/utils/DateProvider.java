package com.callator.mobile.utils;

import java.util.Date;

/** The current date. */
public class DateProvider {

    public Date getCurrentDate() {
        // This is an instance method, so a subclass can return a fixed date.
        return new Date();
    }
}
