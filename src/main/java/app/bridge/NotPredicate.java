/*
 * Inverts one wrapped predicate: test returns the opposite of target's answer through
 * PredicateUtils.testNot, and composition goes through PredicateUtils.
 */
package app.bridge;

import androidx.core.util.Predicate;

public final class NotPredicate implements Predicate {
    public final Predicate target;

    public NotPredicate(Predicate target) {
        this.target = target;
    }

    @Override
    public Predicate and(Predicate predicate) {
        return PredicateUtils.and(this, predicate);
    }

    @Override
    public Predicate negate() {
        // Wraps this object again rather than returning target, so negate().test(x) equals
        // target.test(x) through two inversions.
        return PredicateUtils.not(this);
    }

    @Override
    public Predicate or(Predicate predicate) {
        return PredicateUtils.or(this, predicate);
    }

    @Override
    public final boolean test(Object arg) {
        return PredicateUtils.testNot(target, arg);
    }
}
