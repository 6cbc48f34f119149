/*
 * Captures six values at construction and, when run, passes them in the same order to the static
 * FrescoController2Impl.k, so the call can be queued as a plain Runnable.
 */
package app.bridge;

import android.graphics.Rect;

import com.facebook.fresco.vito.core.FrescoDrawableInterface;
import com.facebook.fresco.vito.core.VitoImageRequest;
import com.facebook.fresco.vito.core.impl.FrescoController2Impl;

public final class FrescoFetchRunnable implements Runnable {
    public final long id;
    public final FrescoDrawableInterface drawable;
    public final FrescoController2Impl controller;
    public final VitoImageRequest request;
    public final Object callerContext;
    public final Rect bounds;

    /**
     * Keeps references only, so changes made later inside the drawable, request or bounds objects
     * are seen at run time.
     */
    public FrescoFetchRunnable(long id, FrescoDrawableInterface drawable, FrescoController2Impl controller, VitoImageRequest request, Object callerContext, Rect bounds) {
        this.id = id;
        this.drawable = drawable;
        this.controller = controller;
        this.request = request;
        this.callerContext = callerContext;
        this.bounds = bounds;
    }

    @Override
    public final void run() {
        // The fields are final, so every run repeats the call with the same values.
        FrescoController2Impl.k(id, drawable, controller, request, callerContext, bounds);
    }
}
