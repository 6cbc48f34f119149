package app.bridge;

import androidx.datastore.preferences.protobuf.Internal;

/**
 * Mirror of ProtobufLongListHelper for androidx.datastore.preferences.protobuf.Internal.
 */
public final class DatastoreLongListHelper {
    public static final Internal.ProtobufList<Long> newProtobufList(Internal.LongList list, int capacity) {
        // Returns whatever the list's a_5 gives for this capacity.
        return list.a_5(capacity);
    }
}
