package com.callator.mobile.features.callinfo;

import java.util.UUID;

/** One call, as {@link CallInfoTracker} saw it. */
public class CallInfo {

    /**
     * A new random id for each call object, so two calls to the same number stay apart.
     */
    private final UUID uuid = UUID.randomUUID();
    private final CallDirection callDirection;
    private final String otherPartyNumber;
    private final String operatorName;
    /**
     * From SystemClock.elapsedRealtime, so only differences between two readings mean anything.
     */
    private final long startMillis;
    /**
     * Null until finish, so a call still in progress has no duration.
     */
    private Long callDurationInMillis;
    private String cell;

    /**
     * Package-private: only CallInfoTracker builds these.
     */
    CallInfo(CallDirection callDirection, String otherPartyNumber, String operatorName, long startMillis) {
        this.callDirection = callDirection;
        this.otherPartyNumber = otherPartyNumber;
        this.operatorName = operatorName;
        this.startMillis = startMillis;
    }

    public UUID getUuid() {
        return uuid;
    }

    public CallDirection getCallDirection() {
        return callDirection;
    }

    public String getOtherPartyNumber() {
        return otherPartyNumber;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public Long getCallDurationInMillis() {
        return callDurationInMillis;
    }

    public void setCell(String cell) {
        this.cell = cell;
    }

    void finish(long endMillis) {
        // Both readings must come from the same clock. Example: start 10000 and end 75000 give
        // 65000 ms. A second finish overwrites the duration.
        callDurationInMillis = endMillis - startMillis;
    }
}
