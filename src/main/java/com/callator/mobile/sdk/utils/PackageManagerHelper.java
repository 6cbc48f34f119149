package com.callator.mobile.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** The host application's package and application info, read once at the SDK's start. */
public final class PackageManagerHelper {

    private static Context context;

    private PackageManagerHelper() {
    }

    public static class PackageInfoNotAvailableException extends Exception {
        PackageInfoNotAvailableException(Throwable cause) {
            super(cause);
        }
    }

    public static class ApplicationInfoNotAvailableException extends Exception {
        ApplicationInfoNotAvailableException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Only the application context is kept, so the helper never holds on to an activity.
     */
    public static void init(Context context) {
        PackageManagerHelper.context = context.getApplicationContext();
    }

    /**
     * Before init the context is null. The resulting NullPointerException is a RuntimeException,
     * so it surfaces as PackageInfoNotAvailableException.
     */
    public static PackageInfo getPackageInfo() throws PackageInfoNotAvailableException {
        try {
            // Flags 0 ask for the basic package info only.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            throw new PackageInfoNotAvailableException(e);
        }
    }

    public static ApplicationInfo getApplicationInfo() throws ApplicationInfoNotAvailableException {
        return getApplicationInfo(context);
    }

    public static ApplicationInfo getApplicationInfo(Context context) throws ApplicationInfoNotAvailableException {
        try {
            // GET_META_DATA is what fills ApplicationInfo.metaData, which SdkConfiguration reads.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            throw new ApplicationInfoNotAvailableException(e);
        }
    }
}
