package com.callator.mobile.model;

/** A part of the day when an ad may show, in minutes since midnight. */
public class DayPart {

    /**
     * Both fields count minutes since midnight, so 8:30 is 8 × 60 + 30 = 510.
     */
    private int start;
    private int end;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
