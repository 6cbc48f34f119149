/*
 * The test method casts each incoming object to ClipData.Item and returns the wrapped function's
 * answer, while and, or and negate hand this adapter to PredicateUtils as the first argument.
 */
package app.bridge;

import android.content.ClipData;

import androidx.core.util.Predicate;

/**
 * Adapts a {@link java.util.function.Predicate} over clip data items to the AndroidX
 * {@link Predicate} interface.
 */
public final class PredicateAdapter implements Predicate {
    /**
     * Final and set once in the constructor; every test call goes through it.
     */
    public final java.util.function.Predicate<ClipData.Item> delegate;

    public PredicateAdapter(java.util.function.Predicate<ClipData.Item> predicate) {
        this.delegate = predicate;
    }

    @Override
    public final boolean test(Object item) {
        // An object that is not a ClipData.Item throws ClassCastException here, while null passes
        // the cast and reaches the delegate.
        return this.delegate.test((ClipData.Item) item);
    }

    @Override
    public Predicate and(Predicate predicate) {
        return PredicateUtils.and(this, predicate);
    }

    @Override
    public Predicate or(Predicate predicate) {
        return PredicateUtils.or(this, predicate);
    }

    @Override
    public Predicate negate() {
        return PredicateUtils.not(this);
    }
}
