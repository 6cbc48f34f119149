package app.bridge;

import com.google.protobuf.Internal;

public final class DoubleListMutator {
    public static Internal.ProtobufList mutableCopyWithCapacity(Internal.DoubleList doubleList, int i) {
        // Delegates to the list itself; the capacity argument passes through unchecked.
        return doubleList.mutableCopyWithCapacity(i);
    }
}
