/*
 * Returns what the protobuf BooleanList's mutableCopyWithCapacity gives for the requested
 * capacity.
 */
package app.bridge;

import com.google.protobuf.Internal;

public final class BooleanListMutator {
    public static Internal.ProtobufList mutableCopyWithCapacity(Internal.BooleanList booleanList, int capacity) {
        return booleanList.mutableCopyWithCapacity(capacity);
    }
}
