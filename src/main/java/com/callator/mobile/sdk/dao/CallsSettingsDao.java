/*
 * Keeps per-call bookkeeping in the shared settings store under the "CLS" key prefix: the last
 * dialled and last incoming numbers, stored encrypted, plus a daily call counter paired with the
 * time of the last counted call. Both counter methods first run ensureInitialized, which compares
 * today with the stored last-call time and zeroes the counter when they differ, so the count rolls
 * over at the first access on a new day.
 */
package com.callator.mobile.sdk.dao;

import android.content.Context;

import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.utils.DateProvider;
import com.callator.mobile.utils.DateUtils;
import com.callator.mobile.utils.log.Logger;

import java.util.Date;

public class CallsSettingsDao extends SettingsDao {
    public static final String PREFIX = "CLS";

    private static final String TAG = "CallsSettingsDao";

    private static final int KEY_LAST_NUMBER = 0;
    private static final int KEY_LAST_INCOMING_NUMBER = 1;
    private static final int KEY_PHONE_CALL_DAILY_COUNT = 2;
    private static final int KEY_LAST_CALL_TIME = 3;

    public CallsSettingsDao(Context ctx) {
        super(ctx);
    }

    // Resets the daily call counter when the last call was not today
    private void ensureInitialized() throws SettingsException {
        // With no call ever stored the time reads 0, the epoch date, which falls on a different
        // day from today, so the first access writes a zero count.
        if (!DateUtils.isSameDay(new DateProvider().getCurrentDate(), getLastCallDate())) {
            Logger.debug(TAG, "resetPhoneCallDailyCountIfNeeded: not today");
            putInt(KEY_PHONE_CALL_DAILY_COUNT, 0);
        }
    }

    private Date getLastCallDate() throws SettingsException {
        long millis = getLong(KEY_LAST_CALL_TIME, 0);

        return new Date(millis);
    }

    public String getLastIncomingNumber() throws SettingsException {
        // A missing key reaches decrypt as null and comes back as the null default; a value that
        // fails to decrypt also yields null.
        return decrypt(getString(KEY_LAST_INCOMING_NUMBER, null), null);
    }

    public String getLastNumber() throws SettingsException {
        return decrypt(getString(KEY_LAST_NUMBER, null), null);
    }

    public int getPhoneCallDailyCount() throws SettingsException {
        ensureInitialized();

        return getInt(KEY_PHONE_CALL_DAILY_COUNT, 0);
    }

    public void incrementPhoneCallDailyCount() throws SettingsException {
        ensureInitialized();

        // Example: a count of 5 last stamped yesterday is reset to 0 by ensureInitialized, the
        // date becomes now, and the increment stores and returns 1.
        setLastCallDate(new Date());
        incrementAndGet(KEY_PHONE_CALL_DAILY_COUNT);
    }

    public void setLastIncomingNumber(String phoneNumber) throws SettingsException {
        // encrypt returns null when the number is null or encryption fails, and that null is what
        // gets written.
        putString(KEY_LAST_INCOMING_NUMBER, encrypt(phoneNumber));
    }

    public void setLastNumber(String phoneNumber) throws SettingsException {
        putString(KEY_LAST_NUMBER, encrypt(phoneNumber));
    }

    private void setLastCallDate(Date lastCallDate) throws SettingsException {
        putLong(KEY_LAST_CALL_TIME, lastCallDate.getTime());
    }

    @Override
    public String getPrefix() {
        return PREFIX;
    }
}
