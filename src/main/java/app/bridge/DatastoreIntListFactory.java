/*
 * Asks a datastore protobuf IntList for a mutable copy holding at least minimumCapacity elements.
 */
package app.bridge;

import androidx.datastore.preferences.protobuf.Internal;

public final class DatastoreIntListFactory {

    public static Internal.ProtobufList create(Internal.IntList inner, int minimumCapacity) {
        return inner.mutableCopyWithCapacity(minimumCapacity);
    }
}
