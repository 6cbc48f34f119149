package app.bridge;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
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
    public Predicate<Uri> a(Predicate<? super Uri> other) {
        return PredicateUtils.and(this, other);
    }

    @Override
    public Predicate<Uri> b(Predicate<? super Uri> other) {
        return PredicateUtils.or(this, other);
    }

    @Override
    public Predicate<Uri> negate() {
        return PredicateUtils.not(this);
    }

    @Override
    public boolean test(Uri t) {
        // The stored string goes first and the tested Uri second.
        return IntentSanitizer.Builder.n(value, t);
    }
}
