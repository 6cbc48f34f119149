package com.callator.mobile.dao;

import android.content.ContentValues;
import android.content.Context;

import com.callator.mobile.model.DeviceLog;

import java.util.List;

/** The device logs (such as vacation mode), kept until the server has them. */
public class DeviceLogDao extends BaseDao<DeviceLog> {

    public DeviceLogDao(Context context) {
        super(context, "devicelogs", DeviceLog.class);
    }

    @Override
    protected void columns(DeviceLog log, ContentValues values) {
        // A null sent flag is stored as unsent.
        values.put("sent", Boolean.TRUE.equals(log.getSent()) ? 1 : 0);
    }

    public void updateDeviceLog(DeviceLog log) {
        save(log);
    }

    public List<DeviceLog> getUnsentDeviceLogs() {
        // Reads the column, so a log counts as sent only once it has been saved with the flag set.
        return query("sent = 0");
    }
}
