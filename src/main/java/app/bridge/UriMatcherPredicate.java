/*
 * Adapts a UriMatcher to the Predicate interface, and composes it with other predicates through
 * PredicateUtils.
 */
package app.bridge;

import android.content.UriMatcher;
import android.net.Uri;

import androidx.core.content.UriMatcherCompat;
import androidx.core.util.Predicate;

public final class UriMatcherPredicate implements Predicate {
    public final UriMatcher uriMatcher;

    public UriMatcherPredicate(UriMatcher uriMatcher) {
        this.uriMatcher = uriMatcher;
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
        // Builds a new predicate from UriMatcherCompat on each test and casts the argument to Uri,
        // so a non-Uri argument throws ClassCastException.
        return UriMatcherCompat.asPredicate(uriMatcher).test((Uri) arg);
    }
}
