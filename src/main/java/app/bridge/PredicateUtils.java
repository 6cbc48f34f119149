package app.bridge;

import android.annotation.SuppressLint;

import androidx.core.util.Predicate;

import java.util.Objects;

public final class PredicateUtils {
    @SuppressLint("MissingNullability")
    public static Predicate and(Predicate predicate, @SuppressLint("MissingNullability") Predicate predicate2) {
        // Fails fast on a null second operand; the first operand is never checked here.
        Objects.requireNonNull(predicate2);
        return new AndPredicate(predicate, predicate2);
    }

    @SuppressLint("MissingNullability")
    public static Predicate not(Predicate predicate) {
        // No null check: a null predicate fails only when test runs.
        return new NotPredicate(predicate);
    }

    @SuppressLint("MissingNullability")
    public static Predicate or(Predicate predicate, @SuppressLint("MissingNullability") Predicate predicate2) {
        // Fails fast on a null second operand; the first operand is never checked here.
        Objects.requireNonNull(predicate2);
        return new OrPredicate(predicate, predicate2);
    }

    public static boolean testAnd(Predicate predicate, Predicate predicate2, Object obj) {
        // Left to right with short-circuit, so predicate2 may never run.
        return predicate.test(obj) && predicate2.test(obj);
    }

    public static boolean testNot(Predicate predicate, Object obj) {
        return !predicate.test(obj);
    }

    public static boolean testOr(Predicate predicate, Predicate predicate2, Object obj) {
        // Left to right with short-circuit: predicate2 runs only when predicate fails.
        return predicate.test(obj) || predicate2.test(obj);
    }

    @SuppressLint("MissingNullability")
    public static <T> Predicate<T> isEqual(@SuppressLint("MissingNullability") Object obj) {
        // Null input gets a null-check predicate, so testEquals never receives a null receiver.
        return obj == null ? new IsNullPredicate() : new EqualsPredicate(obj);
    }

    public static boolean isNonNull(Object obj) {
        return Objects.nonNull(obj);
    }

    public static boolean testIsNull(Object obj) {
        return Objects.isNull(obj);
    }

    public static boolean testEquals(Object obj, Object other) {
        // Throws NullPointerException if obj is null; isEqual avoids that case.
        return obj.equals(other);
    }

    @SuppressLint("MissingNullability")
    public static <T> Predicate<T> negated(@SuppressLint("MissingNullability") Predicate<? super T> predicate) {
        // Rejects null eagerly, before negate is called.
        Objects.requireNonNull(predicate);
        return (Predicate<T>) predicate.negate();
    }
}
