/*
 * Supplies the Identifier for any CameraFilter.
 */
package app.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.camera.core.CameraFilter;
import androidx.camera.core.impl.Identifier;

public final class CameraFilterIdentifier {

    /**
     * Returns the Identifier used to identify the filter.
     */
    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static Identifier getIdentifier(CameraFilter filter) {
        // The filter argument is unused, so every filter gets the same CameraFilter.a_4 instance.
        return CameraFilter.a_4;
    }
}
