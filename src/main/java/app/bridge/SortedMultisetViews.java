/*
 * Both methods return the same elementSet call. The SortedSet return type compiles because Guava's
 * SortedMultiset declares elementSet with a sorted set type.
 */
package app.bridge;

import com.google.common.collect.SortedMultiset;

import java.util.Set;
import java.util.SortedSet;

public final class SortedMultisetViews {
    public static Set elementSet(SortedMultiset sortedMultiset) {
        return sortedMultiset.elementSet();
    }

    public static SortedSet sortedElementSet(SortedMultiset sortedMultiset) {
        return sortedMultiset.elementSet();
    }
}
