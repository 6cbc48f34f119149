package app.bridge;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

/**
 * Predicate on a Uri backed by IntentSanitizer.Builder.g.
 */
public final class IntentSanitizerUriPredicate implements Predicate<Uri> {
    public final String value;

    public IntentSanitizerUriPredicate(String value) {
        this.value = value;
    }

    @Override
    public Predicate<Uri> a(Predicate<? super Uri> other) {
        // Combines this predicate with the other through PredicateUtils.and; the same helper
        // serves every predicate class here.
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
        return IntentSanitizer.Builder.g(value, t);
    }
}
