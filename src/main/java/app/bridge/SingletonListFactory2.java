package app.bridge;

import java.util.List;

/**
 * Builds a one-element unmodifiable list; a null element throws NullPointerException.
 */
public final class SingletonListFactory2 {
    public static List create(Object element) {
        return UnmodifiableListFactory.create(new Object[]{element});
    }
}
