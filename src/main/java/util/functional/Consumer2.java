/*
 * Callback that takes one value and returns nothing, as Result2 uses it.
 */
package util.functional;

@FunctionalInterface
public interface Consumer2<T> {
  void accept(T given);
}
