/*
 * Supplies a value on demand; LazyValue and LazySet call it.
 */
package util.functional;

@FunctionalInterface
public interface Supplier2<T> {
  T get();
}
