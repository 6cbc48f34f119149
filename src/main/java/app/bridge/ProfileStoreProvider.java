package app.bridge;

import androidx.webkit.ProfileStore;
import androidx.webkit.internal.ProfileStoreImpl;
import androidx.webkit.internal.WebViewFeatureInternal;

/**
 * Entry point to the WebView ProfileStore, guarded by a runtime feature check.
 */
public final class ProfileStoreProvider {

    /** Returns the ProfileStore, throwing when the WebView does not support the feature. */
    public static ProfileStore getProfileStore() {
        // Checking first makes the failure an explicit exception instead of a later error.
        if (!WebViewFeatureInternal.d0.d()) {
            throw WebViewFeatureInternal.a();
        }
        return ProfileStoreImpl.a();
    }
}
