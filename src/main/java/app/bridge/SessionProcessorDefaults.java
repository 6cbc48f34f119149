/*
 * Gives fixed fallback results for SessionProcessor queries. Each method ignores its arguments and
 * returns a constant: an empty collection, a sentinel int or null.
 */
package app.bridge;

import android.util.Pair;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.SessionProcessor;
import androidx.camera.core.impl.TagBundle;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public final class SessionProcessorDefaults {
    @NonNull
    public static Set defaultSet(SessionProcessor sessionProcessor) {
        // Collections.emptySet is immutable, so a caller that tries to add to the result gets
        // UnsupportedOperationException.
        return Collections.emptySet();
    }

    @NonNull
    public static Map defaultSizeMap(SessionProcessor sessionProcessor, @NonNull Size size) {
        return Collections.emptyMap();
    }

    public static int defaultResult(SessionProcessor sessionProcessor, @NonNull Config config, @NonNull TagBundle tagBundle, @NonNull SessionProcessor.CaptureCallback captureCallback) {
        // Returns -1 for every config, tag bundle and callback, and the callback is never invoked.
        return -1;
    }

    @Nullable
    public static Pair defaultPair(SessionProcessor sessionProcessor) {
        // Null is the only result, so callers must handle a missing pair.
        return null;
    }
}
