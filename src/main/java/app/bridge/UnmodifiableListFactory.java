/*
 * Copies an array into an unmodifiable list in order, rejecting nulls but keeping duplicates.
 */
package app.bridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class UnmodifiableListFactory {
    public static <T> List<T> create(T[] elements) {
        List<T> list = new ArrayList<>(elements.length);
        for (T element : elements) {
            // One null anywhere throws NullPointerException, and no list is returned.
            Objects.requireNonNull(element);
            list.add(element);
        }
        return Collections.unmodifiableList(list);
    }

    public static <T> List<T> listOf(T[] elements) {
        return create(elements);
    }
}
