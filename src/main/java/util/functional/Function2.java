/*
 * One-argument function that Result2.map and flatMap apply to success values.
 */
package util.functional;

@FunctionalInterface
public interface Function2<T, R> {
  R apply(T given);
}
