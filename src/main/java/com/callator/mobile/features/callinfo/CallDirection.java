package com.callator.mobile.features.callinfo;

/** Direction of a call; the values are those of a campaign's call direction setting. */
public enum CallDirection {
    /**
     * Keep each constant's number when reordering: the number, not the position, matches the
     * setting.
     */
    INCOMING(0), OUTGOING(1), BOTH(2);

    private final int value;

    CallDirection(int value) {
        this.value = value;
    }

    public int getCallDirectionValue() {
        return value;
    }
}
