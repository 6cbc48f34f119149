/*
 * Gives static entry points shaped after the RequestProcessor.Callback events of a capture
 * request, and each one takes the callback as its first argument. None of the bodies reads an
 * argument, so these methods never invoke the callback.
 */
package app.bridge;

import androidx.camera.core.impl.CameraCaptureFailure;
import androidx.camera.core.impl.CameraCaptureResult;
import androidx.camera.core.impl.RequestProcessor;

/**
 * No-op callback hooks for RequestProcessor.Callback.
 */
public final class RequestCallbacks {

  /**
   * The NonNull annotations are not enforced here, so a null request returns without error.
   */
  public static void notifyCaptureStarted(
      RequestProcessor.Callback callback,
      @androidx.annotation.NonNull RequestProcessor.Request request,
      long frameNumber,
      int framesAhead) {}

  public static void notifyCaptureCompleted(
      RequestProcessor.Callback callback,
      @androidx.annotation.NonNull RequestProcessor.Request request,
      @androidx.annotation.NonNull CameraCaptureResult cameraCaptureResult) {}

  public static void notifyCaptureFailed(
      RequestProcessor.Callback callback,
      @androidx.annotation.NonNull RequestProcessor.Request request,
      @androidx.annotation.NonNull CameraCaptureFailure cameraCaptureFailure) {}

  public static void notifyCaptureSucceeded(
      RequestProcessor.Callback callback,
      @androidx.annotation.NonNull RequestProcessor.Request request,
      @androidx.annotation.NonNull CameraCaptureResult cameraCaptureResult) {}

  /**
   * The sequence hooks carry only ids and frame numbers, with no Request.
   */
  public static void notifySequenceAborted(
      RequestProcessor.Callback callback,
      int sequenceId) {}

  public static void notifySequenceCompleted(
      RequestProcessor.Callback callback,
      int sequenceId,
      long newFrameNumber) {}

  /**
   * streamId is a long here, while sequence ids are ints.
   */
  public static void notifyCaptureBufferLost(
      RequestProcessor.Callback callback,
      @androidx.annotation.NonNull RequestProcessor.Request request,
      long frameNumber,
      long streamId) {}
}
