/*
 * Static helpers around FrescoController2. Two of them obtain a drawable through its c method, and
 * fetchWithDefaults forwards a fetch call after nulling the arguments chosen by a bit mask.
 */
package app.bridge;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.facebook.common.callercontext.ContextChain;
import com.facebook.fresco.ui.common.ImagePerfDataListener;
import com.facebook.fresco.ui.common.OnFadeListener;
import com.facebook.fresco.vito.core.FrescoController2;
import com.facebook.fresco.vito.core.FrescoDrawableInterface;
import com.facebook.fresco.vito.core.VitoImageRequest;
import com.facebook.fresco.vito.core.VitoImageRequestListener;
import com.facebook.fresco.vito.listener.ImageListener;

import org.jetbrains.annotations.NotNull;

public final class FrescoControllerHelper {
    @NotNull
    public static Drawable newDrawable(FrescoController2 frescoController2) {
        // Calls c with null and returns its result unchanged.
        return frescoController2.c(null);
    }

    public static Drawable defaultDrawable(FrescoController2 frescoController2) {
        // Makes the same call as newDrawable, so both return whatever c gives for null.
        return newDrawable(frescoController2);
    }

    // Bits of defaultMask mark arguments to be replaced by their default value (null).
    public static boolean fetchWithDefaults(FrescoController2 frescoController2, FrescoDrawableInterface drawable,
            VitoImageRequest request, Object callerContext, ContextChain contextChain, ImageListener imageListener,
            ImagePerfDataListener perfDataListener, OnFadeListener onFadeListener, Rect viewportDimensions,
            VitoImageRequestListener requestListener, int defaultMask, Object marker) {
        // Any non-null marker ends the call with an exception before fetch is reached.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fetch");
        }
        // Only bits 0x20 and 0x100 are read. A mask of 0x120 nulls both perfDataListener and
        // requestListener, 0x20 nulls perfDataListener alone, and 0x1 changes nothing.
        return frescoController2.fetch(drawable, request, callerContext, contextChain, imageListener,
                (defaultMask & 0x20) != 0 ? null : perfDataListener, onFadeListener, viewportDimensions,
                (defaultMask & 0x100) != 0 ? null : requestListener);
    }
}
