/*
 * A CameraFilter whose b hands the candidate list to CameraFilters.a, and whose a returns the
 * constant Identifier from CameraFilterIdentifier.
 */
package app.bridge;

import androidx.camera.core.CameraFilter;
import androidx.camera.core.impl.CameraFilters;
import androidx.camera.core.impl.Identifier;

import java.util.List;

public final class DefaultCameraFilter implements CameraFilter {
    @Override
    public Identifier a() {
        return CameraFilterIdentifier.getIdentifier(this);
    }

    @Override
    public final List b(List cameraInfos) {
        return CameraFilters.a(cameraInfos);
    }
}
