/*
 * Wraps one element in a one-slot array and hands it to ListFactory.fromArray.
 */
package app.bridge;

import java.util.List;

public final class SingletonListBuilder {
    public static <T> List<T> asSingletonList(T element) {
        return ListFactory.fromArray(new Object[] { element });
    }
}
