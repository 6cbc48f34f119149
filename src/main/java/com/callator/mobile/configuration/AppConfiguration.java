package com.callator.mobile.configuration;

import android.content.Context;

import com.callator.sdk.R;

/**
 * The SDK's server addresses and identity settings (res/raw/callator_app_config.properties),
 * with the server's overrides laid over them.
 */
public class AppConfiguration extends ConfigOverrideStore {

    /**
     * Null until ConfigOverrideStore.init calls load, so getInstance returns null before that.
     */
    private static AppConfiguration instance;

    private AppConfiguration(Context context) {
        super(context, R.raw.callator_app_config);
    }

    static synchronized void load(Context context) {
        // Holds the application context so the singleton does not keep an activity alive.
        instance = new AppConfiguration(context.getApplicationContext());
    }

    public static AppConfiguration getInstance() {
        return instance;
    }

    public String getProperty(String key) {
        return getValue(key);
    }

    public String getConfigId() {
        return getValue("config_id");
    }

    public String getConfigRevision() {
        return getValue("config_revision");
    }

    /**
     * Version and revision are the config ID and config revision under other names.
     */
    public String getVersion() {
        return getConfigId();
    }

    public String getRevision() {
        return getConfigRevision();
    }
}
