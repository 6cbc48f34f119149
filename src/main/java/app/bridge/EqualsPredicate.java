/*
 * Matches inputs against one fixed value, and both the comparison and all composition are
 * delegated to PredicateUtils.
 */
package app.bridge;

public final class EqualsPredicate implements androidx.core.util.Predicate {
  /**
   * Set once at construction and compared against every input that test receives.
   */
  public final Object value;

  public EqualsPredicate(Object value) {
    this.value = value;
  }

  @Override
  public final boolean test(Object o) {
    // Passes the stored value first and the input second.
    return PredicateUtils.testEquals(value, o);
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
