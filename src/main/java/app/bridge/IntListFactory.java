/*
 * Asks a protobuf IntList for a mutable copy holding at least minimumCapacity elements.
 */
package app.bridge;

import com.google.protobuf.Internal;

public final class IntListFactory {
    public static Internal.ProtobufList create(Internal.IntList inner, int minimumCapacity) {
        return inner.mutableCopyWithCapacity(minimumCapacity);
    }
}
