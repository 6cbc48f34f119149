package app.bridge;

/**
 * Predicate on a string value, delegating to IntentSanitizer.Builder.
 */
public final class IntentStringPredicate implements androidx.core.util.Predicate {
  @Override
  public final boolean test(Object o) {
    return androidx.core.content.IntentSanitizer.Builder.j((java.lang.String) o);
  }

  /**
   * Combines this test with another one through PredicateUtils.and.
   */
  @Override
  public androidx.core.util.Predicate a(androidx.core.util.Predicate predicate) {
    return PredicateUtils.and(this, predicate);
  }

  @Override
  public androidx.core.util.Predicate b(androidx.core.util.Predicate predicate) {
    return PredicateUtils.or(this, predicate);
  }

  @Override
  public androidx.core.util.Predicate negate() {
    return PredicateUtils.not(this);
  }
}
