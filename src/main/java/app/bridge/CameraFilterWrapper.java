/*
 * Binds one CameraInfoInternal to a CameraFilter: b passes that bound info and the candidate list
 * to CameraSelectorHelper.findCameraInList, and a returns the shared constant from
 * CameraFilterIdentifier.
 */
package app.bridge;

import androidx.camera.core.CameraFilter;
import androidx.camera.core.impl.CameraInfoInternal;
import androidx.camera.core.impl.Identifier;

import java.util.List;

/**
 * A CameraFilter bound to a CameraInfoInternal instance.
 */
public final class CameraFilterWrapper implements CameraFilter {

    /**
     * Set once in the constructor; each call to b reuses it.
     */
    public final CameraInfoInternal cameraInfo;

    public CameraFilterWrapper(CameraInfoInternal cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    @Override
    public Identifier a() {
        return CameraFilterIdentifier.getIdentifier(this);
    }

    @Override
    public final List b(List cameraInfos) {
        return CameraSelectorHelper.findCameraInList(cameraInfo, cameraInfos);
    }
}
