package com.callator.mobile.utils;

import com.callator.mobile.model.Ad;

/** What leaves an ad out of the inbox. */
public final class AdFilterHelper {

    private AdFilterHelper() {
    }

    /** An ad shown only as it comes, never kept for the inbox. */
    public static boolean isInvisible(Ad ad) {
        // Case is ignored, and a null display format does not count as invisible.
        return "invisible".equalsIgnoreCase(ad.getDisplayFormat());
    }

    public static boolean hasKey(Ad ad, String hotKey) {
        // hotKey must not be null, but a null key on the ad gives false.
        return hotKey.equals(ad.getHotKey());
    }
}
