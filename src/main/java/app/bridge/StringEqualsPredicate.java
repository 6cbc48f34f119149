/*
 * Holds one string and tests objects against it; and, or and negate build combined predicates
 * through PredicateUtils.
 */
package app.bridge;

import androidx.core.util.Predicate;

/**
 * Logic: value.equals(arg)
 */
public final class StringEqualsPredicate implements Predicate<Object> {
    public final String value;

    public StringEqualsPredicate(String value) {
        this.value = value;
    }

    @Override
    public Predicate<Object> and(Predicate<? super Object> other) {
        return PredicateUtils.and(this, other);
    }

    @Override
    public Predicate<Object> or(Predicate<? super Object> other) {
        return PredicateUtils.or(this, other);
    }

    @Override
    public Predicate<Object> negate() {
        return PredicateUtils.not(this);
    }

    @Override
    public boolean test(Object t) {
        // A non-String argument throws ClassCastException before equals runs; a null argument
        // passes the cast and gives false.
        return value.equals((String) t);
    }
}
