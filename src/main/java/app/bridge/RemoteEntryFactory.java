/*
 * Wraps the given Slice in a new RemoteEntry on every call.
 */
package app.bridge;

import android.app.slice.Slice;
import android.service.credentials.RemoteEntry;

public final class RemoteEntryFactory {

    /**
     * Creates a RemoteEntry instance.
     **/
    public static RemoteEntry create(Slice slice) {
        return new RemoteEntry(slice);
    }
}
