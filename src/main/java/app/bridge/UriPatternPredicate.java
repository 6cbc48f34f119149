/*
 * Holds one string and accepts a Uri only when that string equals the Uri's authority; and, or and
 * negate combine it with other predicates through PredicateUtils.
 */
package app.bridge;

import android.net.Uri;

import androidx.core.util.Predicate;

/**
 * Implements Predicate<Uri> -> IntentSanitizer.Builder.n
 */
public final class UriPatternPredicate implements Predicate<Uri> {
    public final String value;
    public UriPatternPredicate(String value) {
        this.value = value;
    }

    @Override
    public Predicate<Uri> and(Predicate<? super Uri> other) {
        return PredicateUtils.and(this, other);
    }

    @Override
    public Predicate<Uri> or(Predicate<? super Uri> other) {
        return PredicateUtils.or(this, other);
    }

    @Override
    public Predicate<Uri> negate() {
        return PredicateUtils.not(this);
    }

    /**
     * The match is exact and case-sensitive, and a Uri without an authority gives null from
     * getAuthority, so the test returns false.
     */
    @Override
    public boolean test(Uri t) {
        // IntentSanitizer.Builder's authority lambda (private in the library): the stored
        // authority equals the Uri's.
        return value.equals(t.getAuthority());
    }
}
