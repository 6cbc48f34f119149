/*
 * Same delegation as BooleanListMutator, but typed on the androidx.datastore.preferences.protobuf
 * Internal lists.
 */
package app.bridge;

import androidx.datastore.preferences.protobuf.Internal;

public final class BooleanListMutatorAlt {
    public static Internal.ProtobufList mutableCopyWithCapacity(Internal.BooleanList booleanList, int capacity) {
        return booleanList.mutableCopyWithCapacity(capacity);
    }
}
