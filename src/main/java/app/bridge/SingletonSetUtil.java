/*
 * Puts the one element in an array and returns UniqueSetFactory.setOf's result.
 */
package app.bridge;

import java.util.Set;

public final class SingletonSetUtil {
    public static Set singletonSet(Object element) {
        return UniqueSetFactory.setOf(new Object[]{element});
    }
}
