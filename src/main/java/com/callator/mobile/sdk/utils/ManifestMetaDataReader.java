package com.callator.mobile.sdk.utils;

import android.content.pm.ApplicationInfo;

import com.callator.mobile.sdk.CallatorService;

/** The host application's label and package name. */
public class ManifestMetaDataReader {

    /**
     * The app info comes from PackageManagerHelper, so its init must have run first.
     */
    public String getApplicationLabel() throws PackageManagerHelper.ApplicationInfoNotAvailableException {
        ApplicationInfo info = PackageManagerHelper.getApplicationInfo();
        // The label is read through CallatorService's application context.
        return String.valueOf(CallatorService.getApplicationContext().getPackageManager().getApplicationLabel(info));
    }

    public String getPackageName() {
        return CallatorService.getApplicationContext().getPackageName();
    }
}
