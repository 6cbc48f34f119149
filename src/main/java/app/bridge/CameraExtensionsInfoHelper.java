/*
 * Answers CameraExtensionsInfo queries with fixed values and never reads the info passed in.
 */
package app.bridge;

import androidx.annotation.Nullable;
import androidx.camera.extensions.CameraExtensionsInfo;
import androidx.lifecycle.LiveData;

public final class CameraExtensionsInfoHelper {
    /**
     * Callers must handle null, because both LiveData getters return it.
     */
    @Nullable
    public static LiveData<Integer> getStatusLiveData(CameraExtensionsInfo info) { return null; }

    @Nullable
    public static LiveData getInitResultLiveData(CameraExtensionsInfo info) { return null; }

    /**
     * Both boolean checks return false whatever the input.
     */
    public static boolean isExtensionSupported(CameraExtensionsInfo info) { return false; }

    public static boolean isInitialized(CameraExtensionsInfo info) { return false; }
}
