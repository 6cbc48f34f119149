/*
 * Takes an AudioStreamCallback and a flag; the empty body leaves both untouched.
 */
package app.bridge;

import androidx.camera.video.internal.audio.AudioStream;

public final class AudioStreamCallbackHelper {
    public static void setForceSilent(AudioStream.AudioStreamCallback callback, boolean forceSilent) {
    }
}
