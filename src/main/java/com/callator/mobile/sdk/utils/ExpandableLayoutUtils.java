package com.callator.mobile.sdk.utils;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/** Interpolators of the expandable layouts, by number (8 is linear). */
public final class ExpandableLayoutUtils {

    public static final int ACCELERATE_INTERPOLATOR = 0;
    public static final int DECELERATE_INTERPOLATOR = 1;
    public static final int LINEAR_INTERPOLATOR = 8;

    private ExpandableLayoutUtils() {
    }

    /**
     * Each call returns a new instance. Every number without its own case gives
     * accelerate-decelerate, including 2 to 7.
     */
    public static TimeInterpolator createInterpolator(int type) {
        switch (type) {
            case ACCELERATE_INTERPOLATOR:
                return new AccelerateInterpolator();
            case DECELERATE_INTERPOLATOR:
                return new DecelerateInterpolator();
            case LINEAR_INTERPOLATOR:
                return new LinearInterpolator();
            default:
                return new AccelerateDecelerateInterpolator();
        }
    }
}
