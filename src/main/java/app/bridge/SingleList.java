/*
 * Puts the one element in an array and returns UnmodifiableListFactory.listOf's result.
 */
package app.bridge;

import java.util.List;

public final class SingleList {
    public static List singletonList(Object element) {
        return UnmodifiableListFactory.listOf(new Object[]{element});
    }
}
