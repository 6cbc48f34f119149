/*
 * Joins two predicates into one disjunction. test hands both predicates and the input to
 * PredicateUtils.testOr, and any further composition wraps this instance again.
 */
package app.bridge;

/**
 * Holds two predicates and evaluates them through PredicateUtils.testOr.
 */
public final class OrPredicate implements androidx.core.util.Predicate {
  /**
   * Passed to testOr ahead of second; neither field changes after construction.
   */
  public final androidx.core.util.Predicate first;
  public final androidx.core.util.Predicate second;

  public OrPredicate(androidx.core.util.Predicate first, androidx.core.util.Predicate second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public final boolean test(Object o) {
    return PredicateUtils.testOr(first, second, o);
  }

  @Override
  public androidx.core.util.Predicate and(androidx.core.util.Predicate predicate) {
    return PredicateUtils.and(this, predicate);
  }

  /**
   * Chaining or again nests this instance as the left operand instead of flattening it.
   */
  @Override
  public androidx.core.util.Predicate or(androidx.core.util.Predicate predicate) {
    return PredicateUtils.or(this, predicate);
  }

  @Override
  public androidx.core.util.Predicate negate() {
    return PredicateUtils.not(this);
  }
}
