package app.bridge;

import android.media.session.MediaSessionManager;

public final class RemoteUserInfoFactory {
    /**
     * Arguments pass unchanged to the platform RemoteUserInfo constructor.
     */
    public static MediaSessionManager.RemoteUserInfo createRemoteUserInfo(String str, int i, int i2) {
        return new MediaSessionManager.RemoteUserInfo(str, i, i2);
    }
}
