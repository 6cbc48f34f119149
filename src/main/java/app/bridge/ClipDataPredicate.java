/*
 * A predicate that rejects every argument, null included. An and-composition built on it therefore
 * rejects everything, and its negation, a NotPredicate, accepts everything.
 */
package app.bridge;

import androidx.core.util.Predicate;

public final class ClipDataPredicate implements Predicate {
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

    @Override
    public final boolean test(Object clipData) {
        // IntentSanitizer.Builder's default predicate, a private lambda of the library, allows none.
        return false;
    }
}
