package com.callator.mobile.soap.element;

import java.io.Serializable;

/** A part of the day when a delivered ad may show, in minutes since midnight. */
public class DayPartElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int start;
    private final int end;

    /**
     * Values are kept as given, with no range check and no check that start comes before end; 90
     * means 01:30.
     */
    public DayPartElement(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
