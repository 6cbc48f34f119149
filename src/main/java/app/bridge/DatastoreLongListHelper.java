package app.bridge;

import androidx.datastore.preferences.protobuf.Internal;

/**
 * Mirror of ProtobufLongListHelper for androidx.datastore.preferences.protobuf.Internal.
 */
public final class DatastoreLongListHelper {
    public static final Internal.ProtobufList<Long> newProtobufList(Internal.LongList list, int capacity) {
        // Returns whatever the list's mutableCopyWithCapacity gives for this capacity.
        return list.mutableCopyWithCapacity(capacity);
    }
}
