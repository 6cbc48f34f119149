package com.callator.mobile.sdk.utils;

import android.content.Context;

/** Resources looked up by name, so that the host application can supply its own. */
public final class ResourcesHelper {

    private ResourcesHelper() {
    }

    /** The drawable's id, 0 when there is none of that name. */
    public static int getDrawable(Context context, String name) {
        // The lookup runs in the running app's package, where the merged library resources also
        // live.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
