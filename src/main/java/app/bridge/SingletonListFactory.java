/*
 * Wraps one element in a one-item array and hands it to a list factory.
 */
package app.bridge;

import java.util.List;

public final class SingletonListFactory {
    public static List create(Object element) {
        // Through UnmodifiableListFactory, a null element throws NullPointerException.
        return UnmodifiableListFactory.create(new Object[]{element});
    }

    public static <T> List<T> asSingletonList(T element) {
        return ListFactory.fromArray(new Object[] { element });
    }
}
