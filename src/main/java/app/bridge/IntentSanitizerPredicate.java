/*
 * Adapts IntentSanitizer.Builder.f to the androidx Predicate interface: test passes each object
 * straight to it, and and, or and negate delegate to PredicateUtils, passing this instance first.
 */
package app.bridge;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class IntentSanitizerPredicate implements Predicate {
    @Override
    public final boolean test(Object o) {
        return IntentSanitizer.Builder.f(o);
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
