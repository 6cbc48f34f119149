package com.callator.mobile.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.callator.mobile.utils.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * A store of settings: the defaults shipped in a raw properties resource, over which the values
 * that the server sends (configOverride) or the debug screen sets are laid. The overrides are kept
 * in shared preferences and apply to every store.
 */
public class ConfigOverrideStore {

    private static final String PREFS_NAME = "callator_config_overrides";
    /**
     * Static: one preferences file backs every store, so an override applies under its key in
     * whichever store reads it. Null before init; reads then fall back to the defaults and writes
     * are dropped.
     */
    private static SharedPreferences overrides;

    private final Properties defaults = new Properties();
    public long createdTime;
    public long appliedTime;

    protected ConfigOverrideStore(Context context, int rawResId) {
        long start = System.currentTimeMillis();
        InputStream in = context.getResources().openRawResource(rawResId);
        try {
            defaults.load(in);
            in.close();
        } catch (IOException e) {
            // The error is only logged, and the defaults keep whatever was read before it.
            Logger.logException(e);
        }
        // A duration in milliseconds, not a timestamp.
        createdTime = System.currentTimeMillis() - start;
    }

    public static synchronized void init(Context context) {
        overrides = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Preferences are set first, then both singletons are built; until init runs, both
        // getInstance calls return null.
        AppConfiguration.load(context);
        ConfigurationStore.load(context);
    }

    /** Stores a value that the server sent; a null value removes the override. */
    public static void put(String key, String value) {
        setValue(key, value);
    }

    public static void setValue(String key, String value) {
        if (key == null || overrides == null) {
            return;
        }
        if (value == null) {
            // Commit writes synchronously, so the change is on disk when this returns.
            overrides.edit().remove(key).commit();
        } else {
            overrides.edit().putString(key, value).commit();
        }
    }

    public String getValue(String key) {
        // An override under the key wins over the default. appliedTime records the last read that
        // used one.
        if (overrides != null && overrides.contains(key)) {
            appliedTime = System.currentTimeMillis();
            return overrides.getString(key, null);
        }
        return defaults.getProperty(key);
    }

    public String getString(String key) {
        return getValue(key);
    }

    public String[] getKeys() {
        // A sorted set gives the union of default and override keys in alphabetical order, each
        // key once.
        TreeSet<String> keys = new TreeSet<String>(defaults.stringPropertyNames());
        if (overrides != null) {
            for (Map.Entry<String, ?> e : overrides.getAll().entrySet()) {
                keys.add(e.getKey());
            }
        }
        return keys.toArray(new String[keys.size()]);
    }

    public int getInt(String key, int defaultValue) {
        Integer value = getInteger(key);
        return value == null ? defaultValue : value;
    }

    public Integer getInteger(String key) {
        String value = getValue(key);
        // A blank or non-numeric value reads as null; " 12 " gives 12 and "007" gives 7.
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            Logger.logException(e);
            return null;
        }
    }
}
