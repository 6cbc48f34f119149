/*
 * Accepts the inputs that PredicateUtils.isNonNull approves, and builds and, or and negate
 * composites through PredicateUtils.
 */
package app.bridge;

public final class NonNullPredicate implements androidx.core.util.Predicate {
  @Override
  public final boolean test(Object o) {
    // No cast happens here, so inputs of any type reach isNonNull.
    return PredicateUtils.isNonNull(o);
  }

  @Override
  public androidx.core.util.Predicate and(androidx.core.util.Predicate predicate) {
    return PredicateUtils.and(this, predicate);
  }

  @Override
  public androidx.core.util.Predicate or(androidx.core.util.Predicate predicate) {
    return PredicateUtils.or(this, predicate);
  }

  @Override
  public androidx.core.util.Predicate negate() {
    return PredicateUtils.not(this);
  }
}
