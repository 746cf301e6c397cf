/*
 * Pairs a value of type T with an integer code.
 */
package app.status;

public interface CodedValue<T> {
    T getValue();
    int getCode();
}
