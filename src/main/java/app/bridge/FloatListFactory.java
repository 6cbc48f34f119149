/*
 * Asks a protobuf FloatList for a mutable copy holding at least minimumCapacity elements.
 */
package app.bridge;

import com.google.protobuf.Internal;

public final class FloatListFactory {

    public static Internal.ProtobufList create(Internal.FloatList inner, int minimumCapacity) {
        return inner.mutableCopyWithCapacity(minimumCapacity);
    }
}
