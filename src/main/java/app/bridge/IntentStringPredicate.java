package app.bridge;

/**
 * Predicate on a string value, delegating to IntentSanitizer.Builder.
 */
public final class IntentStringPredicate implements androidx.core.util.Predicate {
  @Override
  public final boolean test(Object o) {
    // IntentSanitizer.Builder's default predicate, a private lambda of the library, allows none.
    return false;
  }

  /**
   * Combines this test with another one through PredicateUtils.and.
   */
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
