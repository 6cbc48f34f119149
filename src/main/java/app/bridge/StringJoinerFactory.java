/*
 * Creates a java.util.StringJoiner with the given delimiter, prefix and suffix in one static call.
 */
package app.bridge;

import java.util.StringJoiner;

public final class StringJoinerFactory {
    public static StringJoiner createStringJoiner(CharSequence delimiter, CharSequence prefix, CharSequence suffix) {
        return new StringJoiner(delimiter, prefix, suffix);
    }
}
