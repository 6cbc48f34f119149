/*
 * Asks a datastore protobuf FloatList for a mutable copy holding at least minimumCapacity
 * elements.
 */
package app.bridge;

import androidx.datastore.preferences.protobuf.Internal;

public final class DatastoreFloatListFactory {

    public static Internal.ProtobufList create(Internal.FloatList inner, int minimumCapacity) {
        return inner.mutableCopyWithCapacity(minimumCapacity);
    }
}
