package com.callator.mobile.configuration;

import android.content.Context;

import com.callator.sdk.R;

/**
 * The SDK's behaviour settings (res/raw/callator_sdk_config.properties), with the server's
 * overrides laid over them.
 */
public class ConfigurationStore extends ConfigOverrideStore {

    private static ConfigurationStore instance;

    private ConfigurationStore(Context context) {
        super(context, R.raw.callator_sdk_config);
    }

    static synchronized void load(Context context) {
        instance = new ConfigurationStore(context.getApplicationContext());
    }

    public static ConfigurationStore getInstance() {
        return instance;
    }

    /**
     * A missing, blank or non-numeric value reads as 0.
     */
    public int getInt(String key) {
        return getInt(key, 0);
    }

    public boolean isOptoutButtonEnabled() {
        // Enabled only by a positive number: "1" turns it on, while "0", "-1" or "yes" leave it
        // off.
        return getInt("config_enable_optout_button") > 0;
    }

    public boolean isShowTCsEnabled() {
        return getInt("config_show_tcs") > 0;
    }
}
