/*
 * Accepts an EncoderCallback and does nothing with it; the body is empty.
 */
package app.bridge;

import androidx.camera.video.internal.encoder.EncoderCallback;

public final class EncoderCallbackHelper {
    public static void setCallback(EncoderCallback callback) {
    }
}
