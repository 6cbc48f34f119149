package com.callator.mobile.utils;

import com.callator.mobile.model.Ad;

/** Ad helpers. */
public final class AdUtils {

    private AdUtils() {
    }

    /** An app-launch ad (hot key "A") whose data names the package. */
    public static boolean hasHotKeyPackage(Ad ad) {
        // Case matters here, so "a" is not an app-launch key.
        return "A".equals(ad.getHotKey()) && !StringUtils.isEmpty(ad.getHotKeyData());
    }
}
