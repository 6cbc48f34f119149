package com.callator.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.callator.mobile.configuration.AppConfiguration;
import com.callator.mobile.configuration.ConfigurationStore;
import com.callator.mobile.sdk.CallatorService;
import com.callator.mobile.sdk.utils.PackageManagerHelper;

import java.util.Arrays;

/**
 * The SDK's switches: the server's kill switch (error.app.sleep), which stops the SDK's work in
 * this version of the host app (its version code is kept as "c" in the "ksw" preferences, which the
 * ping reports), the settings that turn downloads off, and a broken configuration.
 */
public final class AppUtils {

    private static final String PREFS = "ksw";
    private static final String KEY_KILLED_VERSION = "c";
    private static SharedPreferences prefs;

    private AppUtils() {
    }

    public static void init(Context context) {
        // init must run first, or onKillSwitch throws on a null prefs, while isKilled just returns
        // false.
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void onKillSwitch() {
        // commit writes at once, so the switch holds even if the process dies right after.
        prefs.edit().putInt(KEY_KILLED_VERSION, versionCode()).commit();
    }

    public static boolean isKilled() {
        // Only the version that was stored is killed; once the host app updates, its new code
        // differs and the SDK runs again.
        return prefs != null && prefs.contains(KEY_KILLED_VERSION) && prefs.getInt(KEY_KILLED_VERSION, -1) == versionCode();
    }

    private static int versionCode() {
        try {
            return PackageManagerHelper.getPackageInfo().versionCode;
        } catch (PackageManagerHelper.PackageInfoNotAvailableException e) {
            return -1;
        }
    }

    public static boolean isKillSwitchCode(String code) {
        String codes = ConfigurationStore.getInstance().getValue("kill_switch_codes");
        // Codes are matched exactly against the configuration's comma list. With "E1, E2", the
        // second entry is " E2", which "E2" does not match.
        return code != null && codes != null && Arrays.asList(codes.split(",")).contains(code);
    }

    /** The server addresses are missing, so no request can be made. */
    public static boolean isConfigBroken() {
        AppConfiguration config = AppConfiguration.getInstance();
        // An AppConfiguration with an empty url_subscriber_ws counts as broken, just like a
        // missing AppConfiguration.
        return config == null || TextUtils.isEmpty(config.getValue("url_subscriber_ws"));
    }

    public static boolean isDownloadDisabled() {
        // download_disabled counts as on for any value above 0.
        return isSdkDisabled() || ConfigurationStore.getInstance().getInt("download_disabled") > 0;
    }

    public static boolean isSdkDisabled() {
        return !CallatorService.isEnabled() || isKilled();
    }

    public static boolean isDisabled() {
        return isSdkDisabled();
    }

    public static boolean isAppBlocked() {
        return isKilled();
    }

    /** The server asked for a client upgrade that blocks the SDK until it is made. */
    public static boolean isUpdateBlocked() {
        // update_blocked counts as on for any value above 0.
        return ConfigurationStore.getInstance().getInt("update_blocked") > 0;
    }

    public static boolean shouldSkipCallAds() {
        return isSdkDisabled();
    }

    public static boolean shouldSkipProcessing() {
        return isSdkDisabled();
    }
}
