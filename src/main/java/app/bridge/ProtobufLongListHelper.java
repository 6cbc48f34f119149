package app.bridge;

import com.google.protobuf.Internal;

public final class ProtobufLongListHelper {
    public static final Internal.ProtobufList<Long> newProtobufList(Internal.LongList list, int capacity) {
        // Returns whatever the list's mutableCopyWithCapacity gives for this capacity.
        return list.mutableCopyWithCapacity(capacity);
    }
}
