/*
 * Wraps a component-name test as an androidx Predicate so that it can be combined with other
 * predicates.
 */
package app.bridge;

/**
 * Predicate on a ComponentName, delegating to IntentSanitizer.Builder.
 */
public final class ComponentNamePredicate implements androidx.core.util.Predicate {
  @Override
  public final boolean test(Object o) {
    // Casts the argument to ComponentName, so any other non-null type throws ClassCastException
    // before Builder.o runs.
    return androidx.core.content.IntentSanitizer.Builder.o((android.content.ComponentName) o);
  }

  /**
   * Composition goes through PredicateUtils, and this instance is passed first in a, b and negate
   * alike.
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
