package app.bridge;

import java.util.List;

/**
 * Lists built like List.of: unmodifiable, in order, nulls rejected.
 */
public final class ListUtils {
    public static <T> List<T> listOf(T[] elements) {
        // All behaviour comes from UnmodifiableListFactory.create; this method adds no checks.
        return UnmodifiableListFactory.create(elements);
    }
}
