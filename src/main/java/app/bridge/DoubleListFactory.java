/*
 * Asks a datastore protobuf DoubleList for a mutable copy holding at least minimumCapacity
 * elements.
 */
package app.bridge;

import androidx.datastore.preferences.protobuf.Internal;

public final class DoubleListFactory {
    public static Internal.ProtobufList create(Internal.DoubleList inner, int minimumCapacity) {
        return inner.mutableCopyWithCapacity(minimumCapacity);
    }
}
