/*
 * Takes an audio source callback and a boolean, and returns without invoking the callback.
 */
package app.bridge;

import androidx.annotation.VisibleForTesting;
import androidx.camera.video.internal.audio.AudioSource;

public final class AudioSourceCallbackUtil {
    @VisibleForTesting
    public static void onSilencedChanged(AudioSource.AudioSourceCallback audioSourceCallback, boolean z) {
    }
}
