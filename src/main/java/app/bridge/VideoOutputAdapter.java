/*
 * Implements VideoOutput so that method a calls G() on each SurfaceRequest it receives. Each of
 * the other six methods passes this adapter and its arguments to the matching VideoOutputDefaults
 * method and returns what that method gives back.
 */
package app.bridge;

import androidx.camera.core.CameraInfo;
import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.impl.Observable;
import androidx.camera.core.impl.Timebase;
import androidx.camera.video.VideoCapabilities;
import androidx.camera.video.VideoOutput;

/**
 * VideoOutput that signals every surface request as unused; the remaining methods use the shared defaults.
 */
public final class VideoOutputAdapter implements VideoOutput {
    /**
     * Runs for every request; the adapter keeps no state, so repeated requests are each handled
     * the same way.
     */
    @Override
    public final void a(SurfaceRequest surfaceRequest) {
        surfaceRequest.G();
    }

    @Override
    public void b(SurfaceRequest surfaceRequest, Timebase timebase) {
        VideoOutputDefaults.onSurfaceRequested(this, surfaceRequest, timebase);
    }

    @Override
    public Observable c() {
        return VideoOutputDefaults.getMediaSpec(this);
    }

    @Override
    public Observable d() {
        return VideoOutputDefaults.getStreamInfo(this);
    }

    @Override
    public void e(VideoOutput.SourceState sourceState) {
        VideoOutputDefaults.onSourceStateChanged(this, sourceState);
    }

    @Override
    public VideoCapabilities f(CameraInfo cameraInfo) {
        return VideoOutputDefaults.getMediaCapabilities(this, cameraInfo);
    }

    /**
     * Passes the camera info through together with this adapter.
     */
    @Override
    public Observable g() {
        // Passes only this adapter and returns the Observable that
        // VideoOutputDefaults.isSourceStreamRequired gives back.
        return VideoOutputDefaults.isSourceStreamRequired(this);
    }
}
