/*
 * A CameraFilter that differs from DefaultCameraFilter only by passing the candidates to
 * CameraFilters.b; its Identifier is the same constant.
 */
package app.bridge;

import androidx.camera.core.CameraFilter;
import androidx.camera.core.impl.CameraFilters;
import androidx.camera.core.impl.Identifier;

import java.util.List;

public final class DefaultCameraFilter2 implements CameraFilter {
    @Override
    public Identifier a() {
        return CameraFilterIdentifier.getIdentifier(this);
    }

    @Override
    public final List b(List cameraInfos) {
        return CameraFilters.b(cameraInfos);
    }
}
