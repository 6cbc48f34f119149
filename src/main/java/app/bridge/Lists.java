package app.bridge;

import java.util.List;

public final class Lists {

    /** Wraps a single element into a list. */
    public static List singletonList(Object element) {
        return ListUtils.listOf(new java.lang.Object[] { element });
    }
}
