/*
 * Base class for the settings DAOs: every value is kept as a string in one private
 * SharedPreferences file that all subclasses share through a static reference, and typed getters
 * and putters convert to and from that string. The int-keyed overloads put the subclass's
 * getPrefix value in front of the index and delegate to the string-keyed overloads, which all pass
 * through getRawSetting, putSetting or removeSetting. Those call ensureInitialized, which opens
 * the file on first use and, until a migration flag is found, triggers a migration through AdsDao
 * and throws SettingsException if the flag is still missing.
 */
package com.callator.mobile.sdk.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.callator.mobile.dao.AdsDao;
import com.callator.mobile.exception.EncodeException;
import com.callator.mobile.sdk.InternalEventHandler;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.exception.SettingsException;
import com.callator.mobile.utils.HeaderEncryptor;
import com.callator.mobile.utils.log.Logger;

public abstract class SettingsDao {
    public static final String PREFS_FILE_NAME = "madmesettings";
    /**
     * Static lock guarding the one-time initialization across all instances and subclasses.
     */
    public static final Object mInitLock = new Object();
    protected final Context mCtx;
    public static final String PREF_KEY_MIGRATED = "mgrtd";

    private static final String TAG = "SettingsDao";
    /**
     * Static and volatile so the unlocked first check in ensureInitialized sees a value set by
     * another thread; it stays false after a failed attempt, so the next access retries.
     */
    private static volatile boolean mInitialized = false;

    /**
     * Opened from the Context of whichever instance initializes first, then reused by every
     * subclass instance.
     */
    private static volatile SharedPreferences sSharedPreferences = null;

    public SettingsDao(Context ctx) {
        this.mCtx = ctx;
    }

    private String getRawSetting(String key) throws SettingsException {
        ensureInitialized();
        return sSharedPreferences.getString(key, null);
    }

    /**
     * Clear all settings for all settings classes that are inherited from the {@link SettingsDao}
     *
     * @throws SettingsException
     */
    public final void clearAllSettingsForAllSettingsClasses() throws SettingsException {
        ensureInitialized();
        // The migration flag is written back in the same edit so the next access does not rerun
        // migration; apply updates memory at once and writes the file asynchronously.
        sSharedPreferences.edit().clear().putBoolean(PREF_KEY_MIGRATED, true).apply();
    }

    /**
     * Decrypt data from the settings
     *
     * @return decrypted data or default value if decryption was unsuccessful
     * @param data encrypted value
     * @param defaultValue value returned when there is nothing to decrypt or decryption fails
     */
    protected String decrypt(String data, String defaultValue) {
        String result = null;

        if (!TextUtils.isEmpty(data)) {
            try {
                // The key is the last 16 characters of the CallatorService class name; any
                // exception, not only EncodeException, is logged and turns into the default value.
                result = HeaderEncryptor.decrypt(CallatorService.class.getName().substring(CallatorService.class.getName().length() - 16), data);
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        return result == null ? defaultValue : result;
    }

    /**
     * Encrypt data for saving in the settings
     *
     * @param data plain value
     * @return encrypted value, or null if data is null or encryption fails
     */
    protected String encrypt(String data) {
        String result = null;

        if (data != null) {
            try {
                // Uses the same 16-character key as decrypt so stored values round-trip; only
                // EncodeException is caught here.
                result = HeaderEncryptor.encrypt(CallatorService.class.getName().substring(CallatorService.class.getName().length() - 16), data);
            } catch (EncodeException e) {
                Logger.error(e);
            }
        }

        return result;
    }

    protected boolean getBoolean(int key, boolean defaultValue) throws SettingsException {
        return getBoolean(getKey(key), defaultValue);
    }

    protected int getInt(int key, int defaultValue) throws SettingsException {
        return getInt(getKey(key), defaultValue);
    }

    protected String getKey(int subKey) {
        // Joins prefix and index, so CallsSettingsDao index 2 becomes "CLS2" and
        // SubscriberSettingsDao index 13 becomes "SS13"; subclasses need distinct prefixes or
        // their keys collide in the shared file.
        return String.format("%s%d", getPrefix(), subKey);
    }

    protected Long getLong(int key, long defaultValue) throws SettingsException {
        return getLong(getKey(key), defaultValue);
    }

    protected String getString(int key, String defaultValue) throws SettingsException {
        return getString(getKey(key), defaultValue);
    }

    protected int incrementAndGet(int key) throws SettingsException {
        return incrementAndGet(getKey(key));
    }

    protected void putBoolean(int key, boolean value) throws SettingsException {
        putBoolean(getKey(key), value);
    }

    protected void putInt(int key, int value) throws SettingsException {
        putInt(getKey(key), value);
    }

    protected void putLong(int key, long value) throws SettingsException {
        putLong(getKey(key), value);
    }

    protected void putSetting(int key, String value) throws SettingsException {
        putSetting(getKey(key), value);
    }

    protected void putString(int key, String value) throws SettingsException {
        putString(getKey(key), value);
    }

    protected void removeSetting(int key) throws SettingsException {
        removeSetting(getKey(key));
    }

    protected boolean getBoolean(String key, boolean defaultValue) throws SettingsException {
        String val = getRawSetting(key);

        if (val == null) {
            return defaultValue;
        }

        // Boolean.valueOf returns true only for "true" in any letter case; any other stored text
        // reads as false.
        return Boolean.valueOf(val);
    }

    protected int getInt(String key, int defaultValue) throws SettingsException {
        String val = getRawSetting(key);

        if (val == null) {
            return defaultValue;
        }

        // A stored value that is not a decimal integer makes Integer.valueOf throw
        // NumberFormatException, which is not wrapped in SettingsException.
        return Integer.valueOf(val);
    }

    protected Long getLong(String key, long defaultValue) throws SettingsException {
        String val = getRawSetting(key);

        if (val == null) {
            return defaultValue;
        }

        return Long.valueOf(val);
    }

    protected String getString(String key, String defaultValue) throws SettingsException {
        String val = getRawSetting(key);

        if (val == null) {
            return defaultValue;
        }

        return val;
    }

    /**
     * Increments an integer stored as a setting.
     *
     * @param key Key of the setting to be updated.
     * @return the incremented integer value
     *
     * @throws SettingsException
     */
    protected int incrementAndGet(String key) throws SettingsException {
        // Example: stored "4" becomes 5, is written back as "5" and returned; a missing key counts
        // from 0 and returns 1.
        int number = getInt(key, 0) + 1;

        putInt(key, number);

        return number;
    }

    protected void putBoolean(String key, boolean value) throws SettingsException {
        putSetting(key, String.valueOf(value));
    }

    protected void putInt(String key, int value) throws SettingsException {
        putSetting(key, String.valueOf(value));
    }

    protected void putLong(String key, long value) throws SettingsException {
        putSetting(key, String.valueOf(value));
    }

    protected void putSetting(String key, String value) throws SettingsException {
        ensureInitialized();
        // Passing a null value to Editor.putString removes the key, so later reads fall back to
        // their defaults.
        sSharedPreferences.edit().putString(key, value).apply();
    }

    protected void putString(String key, String value) throws SettingsException {
        putSetting(key, value);
    }

    protected void removeSetting(String key) throws SettingsException {
        ensureInitialized();
        sSharedPreferences.edit().remove(key).apply();
    }

    /**
     * Make sure that settings are not need to be migrated.
     *
     * @throws SettingsException
     */
    private void ensureInitialized() throws SettingsException {
        // Double-checked locking: the volatile flag is tested without the lock, then again under
        // the lock so only one thread runs initialization.
        if (!mInitialized) {
            synchronized (mInitLock) {
                if (!mInitialized) {
                    boolean error = false;
                    try {
                        Logger.debug(TAG, "Not ready yet, initializing..");
                        if (sSharedPreferences == null) {
                            sSharedPreferences = mCtx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
                        }

                        // The flag stored in the file decides readiness; a file that already holds
                        // it skips migration entirely.
                        mInitialized = sSharedPreferences.getBoolean(PREF_KEY_MIGRATED, false);
                        if (!mInitialized) {
                            Logger.debug(TAG, "Not migrated yet, touching DB to force migration..");
                            AdsDao AdsDao = new AdsDao(mCtx);
                            // After the migration call the flag is reread, and if it is still
                            // false the attempt counts as an error.
                            AdsDao.forceMigration(-1);
                            mInitialized = sSharedPreferences.getBoolean(PREF_KEY_MIGRATED, false);

                            if (mInitialized) {
                                Logger.debug(TAG, "Migration done, Settings Ready.");
                            } else {
                                error = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        error = true;
                    }

                    // Errors, including any exception caught above, notify InternalEventHandler
                    // and then throw, leaving mInitialized false.
                    if (error) {
                        InternalEventHandler.onSettingsError();
                        throw new SettingsException("Settings migration failed");
                    }
                } // mInitialized
            } // synchronized
        } // mInitialized
    }

    protected Long getLong(int key) throws SettingsException {
        return getLong(getKey(key));
    }

    /**
     * Unlike the overload with a default, a missing key yields null, which the profile location
     * reader keeps as an unset state or city.
     */
    protected Long getLong(String key) throws SettingsException {
        String val = getRawSetting(key);

        if (val == null) {
            return null;
        }

        return Long.valueOf(val);
    }

    public abstract String getPrefix();
}
