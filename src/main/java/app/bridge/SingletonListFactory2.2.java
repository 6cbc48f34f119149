package app.bridge;

import java.util.List;

public final class SingletonListFactory2 {
    public static <T> List<T> asSingletonList(T element) {
        // The element is wrapped in a one-slot Object array, so the list always holds exactly one
        // entry, even when it is null.
        return ListFactory.fromArray(new Object[] { element });
    }
}
