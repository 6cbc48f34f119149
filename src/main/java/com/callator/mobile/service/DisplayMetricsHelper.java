package com.callator.mobile.service;

import android.app.Activity;
import android.util.DisplayMetrics;

/** The size of the screen an activity shows on. */
public class DisplayMetricsHelper {

    private final DisplayMetrics metrics;

    private DisplayMetricsHelper(DisplayMetrics metrics) {
        this.metrics = metrics;
    }

    /** realSize: the whole screen, with the system bars; else the part the app gets. */
    @SuppressWarnings("deprecation")
    public static DisplayMetricsHelper get(Activity activity, boolean realSize) {
        // A new DisplayMetrics is filled once per call, so a helper keeps the size from that
        // moment and misses later rotation or resizing.
        DisplayMetrics metrics = new DisplayMetrics();
        if (realSize) {
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        } else {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        return new DisplayMetricsHelper(metrics);
    }

    /**
     * In pixels, for the orientation the display had when get ran.
     */
    public int getWidth() {
        return metrics.widthPixels;
    }

    public int getHeight() {
        return metrics.heightPixels;
    }
}
