/*
 * Defines a predicate whose combinators delegate to default methods that take the other predicate
 * and the argument as raw objects. and, or and negate return lambdas that call testAnd, testOr and
 * testNegated on this instance, and the static helpers call the same methods from outside.
 */
package util.functional;

import java.util.Objects;

@FunctionalInterface
public interface Predicate2<T> {
  static <T> Predicate2<T> not(Predicate2<? super T> target) {
    Objects.requireNonNull(target);
    return (Predicate2<T>)target.negate();
  }

  static boolean andTest(Predicate2 predicate, Predicate2 other, Object given) {
    return predicate.testAnd(other, given);
  }

  static boolean negateTest(Predicate2 predicate, Object given) {
    return predicate.testNegated(given);
  }

  static boolean orTest(Predicate2 predicate, Predicate2 other, Object given) {
    return predicate.testOr(other, given);
  }

  boolean test(T given);

  default boolean testNegated(Object given) {
    return !test((T) given);
  }

  default Predicate2<T> and(Predicate2<? super T> other) {
    Objects.requireNonNull(other);
    return (given) -> testAnd(other, given);
  }

  default boolean testAnd(Predicate2 other, Object given) {
    // Short-circuits: other is tested only when this predicate passes, and in testOr only when it
    // fails.
    return test((T) given) && other.test(given);
  }

  default Predicate2<T> or(Predicate2<? super T> other) {
    Objects.requireNonNull(other);
    return (given) -> testOr(other, given);
  }

  default boolean testOr(Predicate2 other, Object given) {
    return test((T) given) || other.test(given);
  }

  default Predicate2<T> negate() {
    return this::testNegated;
  }
}
