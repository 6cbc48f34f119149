package app.bridge;

import android.app.slice.Slice;

/**
 * Creates a Slice.Builder from another Slice.Builder.
 */
public final class SliceBuilderFactory {
    /**
     * Starts a new builder from an existing Slice.Builder.
     */
    public static Slice.Builder create(Slice.Builder wrappedBuilder) {
        return new Slice.Builder(wrappedBuilder);
    }
}
