/*
 * Computes its value from the supplier only once, on the first get, using double-checked locking.
 * UNSET marks the not-yet-computed state, so a null result still counts as computed. The supplier
 * is cleared afterwards so it can be collected.
 */
package util.functional;

import compat.annotations.ConstantsHolder;

public class LazyValue<T> implements Supplier2<T> {
  public static final Object UNSET = new Object();
  public volatile Object value = UNSET;
  public volatile Supplier2<T> supplier;

  public LazyValue(Supplier2<T> supplier) {
    this.supplier = supplier;
  }

  @SuppressWarnings("unchecked")
  @Override
  public T get() {
    Object value = this.value;
    if (value == UNSET) {
      synchronized (this) {
        value = this.value;
        if (value == UNSET) {
          value = this.value = this.supplier.get();
          this.supplier = null;
        }
      }
    }

    return (T) value;
  }

  @ConstantsHolder
  public boolean isInitialized() {
    return this.value != UNSET;
  }
}
