package app.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Copies an array into an unmodifiable list, keeping order; unlike UnmodifiableListFactory it
 * accepts null elements.
 */
public final class ListFactory {
    @SuppressWarnings("unchecked")
    public static <T> List<T> fromArray(Object[] elements) {
        // The ArrayList copy detaches the list from the array, so later writes to elements do not
        // show through. The cast to T[] is unchecked.
        return Collections.unmodifiableList(new ArrayList<>(Arrays.asList((T[]) elements)));
    }
}
