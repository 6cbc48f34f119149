/*
 * Seven static handlers, one per SessionProcessor capture event, each receive the callback plus
 * the event's values and return without forwarding anything to the callback.
 */
package app.bridge;

import androidx.annotation.NonNull;
import androidx.camera.core.impl.CameraCaptureResult;
import androidx.camera.core.impl.SessionProcessor;

public final class CaptureCallbackNoop {
    public static void onCaptureEvent(SessionProcessor.CaptureCallback captureCallback, int i) {
    }

    /**
     * Takes a long alongside the int, and its body is empty as well.
     */
    public static void onCaptureTimedEvent(SessionProcessor.CaptureCallback captureCallback, int i, long j) {
    }

    /**
     * The only handler given a CameraCaptureResult; like the others, it leaves all its arguments
     * untouched.
     */
    public static void onCaptureCompleted(SessionProcessor.CaptureCallback captureCallback, long j, int i, @NonNull CameraCaptureResult cameraCaptureResult) {
    }

    public static void onCaptureFailed(SessionProcessor.CaptureCallback captureCallback, int i) {
    }

    public static void onCaptureSequenceAborted(SessionProcessor.CaptureCallback captureCallback, int i) {
    }

    public static void onCaptureSequenceCompleted(SessionProcessor.CaptureCallback captureCallback, int i) {
    }

    public static void onCaptureStarted(SessionProcessor.CaptureCallback captureCallback, int i) {
    }
}
