package com.callator.mobile.sdk.utils;

import android.os.Bundle;

/**
 * The SDK's settings in the host application's manifest (meta-data): the application and group
 * ids sent with each request, and numbers such as intermediate_notification_delay_secs.
 */
public class SdkConfiguration {

    public static final String META_APP_ID = "com.callator.sdk.APP_ID";
    public static final String META_GROUP_ID = "Group-ID"; // the name IdSnsProvider reads

    private static final SdkConfiguration instance = new SdkConfiguration();

    public static SdkConfiguration getInstance() {
        return instance;
    }

    private Bundle metaData() throws PackageManagerHelper.ApplicationInfoNotAvailableException {
        // With no meta-data in the manifest, an empty bundle stands in.
        Bundle metaData = PackageManagerHelper.getApplicationInfo().metaData;
        return metaData == null ? new Bundle() : metaData;
    }

    public String getAppId() throws PackageManagerHelper.ApplicationInfoNotAvailableException {
        // A missing key gives the text "null", not null. A numeric manifest value, read as an
        // Integer, comes back as its digits.
        return String.valueOf(metaData().get(META_APP_ID));
    }

    public String getGroupId() throws PackageManagerHelper.ApplicationInfoNotAvailableException {
        return String.valueOf(metaData().get(META_GROUP_ID));
    }

    /**
     * The default is returned when the key is missing, when its value isn't an int, or when the
     * app info can't be read.
     */
    public int getInt(String key, int defaultValue) {
        try {
            return metaData().getInt(key, defaultValue);
        } catch (PackageManagerHelper.ApplicationInfoNotAvailableException e) {
            return defaultValue;
        }
    }
}
