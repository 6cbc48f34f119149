/*
 * Builds and evaluates composite predicates. and, or and not wrap their operands in AndPredicate,
 * OrPredicate and NotPredicate; AndPredicate and NotPredicate test back through testAnd and
 * testNot. The remaining helpers check null, equality and negation.
 */
package app.bridge;

import android.annotation.SuppressLint;

import androidx.core.util.Predicate;

import java.util.Objects;

public final class PredicateUtils {
    /**
     * Only the second operand is null-checked, so and(p, null) fails at once, while a null first
     * operand fails only when tested.
     */
    @SuppressLint("MissingNullability")
    public static Predicate and(Predicate predicate, @SuppressLint("MissingNullability") Predicate predicate2) {
        Objects.requireNonNull(predicate2);
        return new AndPredicate(predicate, predicate2);
    }

    @SuppressLint("MissingNullability")
    public static Predicate not(Predicate predicate) {
        return new NotPredicate(predicate);
    }

    @SuppressLint("MissingNullability")
    public static Predicate or(Predicate predicate, @SuppressLint("MissingNullability") Predicate predicate2) {
        Objects.requireNonNull(predicate2);
        return new OrPredicate(predicate, predicate2);
    }

    public static boolean testAnd(Predicate predicate, Predicate predicate2, Object input) {
        // Short-circuits: when the first predicate returns false, the second is never called.
        return predicate.test(input) && predicate2.test(input);
    }

    public static boolean testNot(Predicate predicate, Object input) {
        return !predicate.test(input);
    }

    public static boolean testOr(Predicate predicate, Predicate predicate2, Object input) {
        // The second predicate runs only when the first returns false.
        return predicate.test(input) || predicate2.test(input);
    }

    @SuppressLint("MissingNullability")
    public static <T> Predicate<T> isEqual(@SuppressLint("MissingNullability") Object value) {
        // isEqual(null) yields an IsNullPredicate; any other value yields an EqualsPredicate
        // holding that value.
        return value == null ? new IsNullPredicate() : new EqualsPredicate(value);
    }

    public static boolean isNonNull(Object input) {
        return Objects.nonNull(input);
    }

    public static boolean testIsNull(Object input) {
        return Objects.isNull(input);
    }

    public static boolean testEquals(Object value, Object other) {
        // Throws NullPointerException if value is null; isEqual avoids that case.
        return value.equals(other);
    }

    @SuppressLint("MissingNullability")
    public static <T> Predicate<T> negated(@SuppressLint("MissingNullability") Predicate<? super T> predicate) {
        Objects.requireNonNull(predicate);
        // Uses the predicate's own negate, which for the predicates in this package returns a
        // NotPredicate; the cast is unchecked.
        return (Predicate<T>) predicate.negate();
    }
}
