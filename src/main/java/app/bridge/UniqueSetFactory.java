/*
 * Turns an array into an unmodifiable set, rejecting null and duplicate elements.
 */
package app.bridge;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class UniqueSetFactory {
    public static <T> Set<T> create(T[] elements) {
        // A null array throws NullPointerException here, and an empty array yields an empty set.
        Set<T> set = new HashSet<>(elements.length);
        for (T element : elements) {
            Objects.requireNonNull(element);
            // add returns false for an element equal to one already held, so {a, b, a} fails on
            // the third item.
            if (!set.add(element)) {
                throw new IllegalArgumentException("duplicate element: " + element);
            }
        }
        return Collections.unmodifiableSet(set);
    }

    public static <T> Set<T> setOf(T[] elements) {
        return create(elements);
    }
}
