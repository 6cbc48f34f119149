package com.callator.mobile.features.cellinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.callator.mobile.sdk.CallatorService;

import java.util.List;

/** The cell the device is on, read at a call's start and end and attached to the call. */
public final class CellInfoService {

    /**
     * One tracker for the whole app, so the last cell read is shared by all calls.
     */
    private static final CellInfoService instance = new CellInfoService();
    private final Tracker tracker = new Tracker();

    public static CellInfoService getInstance() {
        return instance;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public static class Tracker {
        /**
         * Null until an update finds a registered cell. If a later update finds none, the old
         * value stays.
         */
        private String lastCell;

        @SuppressLint("MissingPermission")
        public void update() {
            Context context = CallatorService.getApplicationContext();
            try {
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                List<CellInfo> cells = telephony.getAllCellInfo();
                // getAllCellInfo may return null; that is handled as an empty list.
                for (CellInfo cell : cells == null ? java.util.Collections.<CellInfo>emptyList() : cells) {
                    // With several registered cells, the last one in the list wins.
                    if (cell.isRegistered()) {
                        lastCell = cell.getCellIdentity().toString();
                    }
                }
            } catch (SecurityException e) {
                // Without the needed permission the read throws. The cell is then cleared rather
                // than left from an earlier update.
                lastCell = null;
            }
        }

        public void attachTo(com.callator.mobile.features.callinfo.CallInfo callInfo) {
            // A null call is ignored.
            if (callInfo != null) {
                callInfo.setCell(lastCell);
            }
        }
    }
}
