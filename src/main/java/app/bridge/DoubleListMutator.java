/*
 * Returns what the protobuf DoubleList's mutableCopyWithCapacity gives for the requested capacity.
 */
package app.bridge;

import com.google.protobuf.Internal;

public final class DoubleListMutator {
    public static Internal.ProtobufList mutableCopyWithCapacity(Internal.DoubleList doubleList, int capacity) {
        return doubleList.mutableCopyWithCapacity(capacity);
    }
}
