/*
 * Combines two predicates so an input passes only when both accept it. test delegates to
 * PredicateUtils.testAnd, and the and, or and negate methods wrap this object in further composed
 * predicates.
 */
package app.bridge;

import androidx.core.util.Predicate;

public final class AndPredicate implements Predicate {
    public final Predicate first;
    public final Predicate second;

    public AndPredicate(Predicate first, Predicate second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Predicate and(Predicate predicate) {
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
        // first is always evaluated; second runs only when first returns true.
        return PredicateUtils.testAnd(first, second, arg);
    }
}
