/*
 * Narrows a list of camera infos to those matching one stored id: the identifier comes from
 * CameraFilterDefaults, and the matching is left to Camera2CameraCoordinator.i.
 */
package app.bridge;

import androidx.camera.camera2.internal.concurrent.Camera2CameraCoordinator;
import androidx.camera.core.CameraFilter;
import androidx.camera.core.impl.Identifier;

import java.util.List;

/**
 * Camera filter for a given camera id, delegating to Camera2CameraCoordinator.
 */
public final class CameraIdFilter implements CameraFilter {
    /**
     * Set once in the constructor and passed unchanged on every b call.
     */
    public final String cameraId;

    public CameraIdFilter(String cameraId) {
        this.cameraId = cameraId;
    }

    @Override
    public Identifier a() {
        return CameraFilterDefaults.getIdentifier(this);
    }

    @Override
    public List b(List cameraInfos) {
        return Camera2CameraCoordinator.i(cameraId, cameraInfos);
    }
}
