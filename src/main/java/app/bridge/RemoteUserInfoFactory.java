/*
 * Builds a MediaSessionManager.RemoteUserInfo from a package name plus the given pid and uid
 * values.
 */
package app.bridge;

import android.media.session.MediaSessionManager;

public final class RemoteUserInfoFactory {
    public static MediaSessionManager.RemoteUserInfo createRemoteUserInfo(String packageName, int pid, int uid) {
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }
}
