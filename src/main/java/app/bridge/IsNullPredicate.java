package app.bridge;

import androidx.core.util.Predicate;

/**
 * Predicate true only for a null argument; PredicateUtils.isEqual(null) gives it.
 */
public final class IsNullPredicate implements Predicate {
    @Override
    public Predicate and(Predicate predicate) {
        // Each combinator passes this predicate first and the given predicate second to
        // PredicateUtils.
        return PredicateUtils.and(this, predicate);
    }

    @Override
    public Predicate negate() {
        return PredicateUtils.not(this);
    }

    @Override
    public Predicate or(Predicate predicate) {
        return PredicateUtils.or(this, predicate);
    }

    @Override
    public final boolean test(Object arg) {
        // True only for a null argument; the argument is handed to PredicateUtils.testIsNull
        // unchanged.
        return PredicateUtils.testIsNull(arg);
    }
}
