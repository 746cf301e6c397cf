/*
 * Collects suppliers and runs each one only when the set is first read, then keeps the values they
 * produce. get resolves all pending suppliers once under the object's lock, using double-checked
 * locking on the volatile field. Suppliers added after that point are run immediately, and their
 * values go straight into the resolved set.
 */
package util.functional;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LazySet<T> implements Supplier2<Set<T>> {
  public volatile Set<Supplier2<T>> pendingSuppliers =
      Collections.newSetFromMap(new ConcurrentHashMap<>());
  public volatile Set<T> resolvedValues = null;
  /**
   * This is a concurrent set, so a supplier that returns null makes add throw
   * NullPointerException, and duplicate values collapse into one entry.
   */
  public final Set<T> partialValues = Collections.newSetFromMap(new ConcurrentHashMap<>());

  public LazySet(Collection<Supplier2<T>> suppliers) {
    this.pendingSuppliers.addAll(suppliers);
  }

  public static LazySet<?> fromCollection(Collection<Supplier2<?>> suppliers) {
    Collection set = (Collection) suppliers;
    return new LazySet<>(set);
  }

  public synchronized void addSupplier(Supplier2<T> supplier) {
    if (resolvedValues == null) {
      pendingSuppliers.add(supplier);
    } else {
      resolvedValues.add(supplier.get());
    }
  }

  @Override
  public Set<T> get() {
    if (resolvedValues == null) {
      synchronized (this) {
        if (resolvedValues == null) {
          resolveAll();
        }
      }
    }

    // The view is backed by partialValues, so values that addSupplier adds later show through it.
    return Collections.unmodifiableSet(resolvedValues);
  }

  public final synchronized void resolveAll() {
    for (Supplier2<T> supplier : pendingSuppliers) {
      partialValues.add(supplier.get());
      pendingSuppliers.remove(supplier);
    }
    resolvedValues = partialValues;
    pendingSuppliers = null;
  }
}
