/*
 * Lazily builds a value from the first caller's parameter using double-checked locking on the
 * instance, then returns that cached value to every later caller whatever parameter they pass.
 */
package com.heytap.market.external.download.client.core.ipc.aidl.remote;

public abstract class LazyValue<T, P> {
    public volatile T value;

    public LazyValue() {}

    public LazyValue(int i) {}

    public abstract T create(P param);

    public final T get(P param) {
        if (value == null) {
            synchronized (this) {
                if (value == null) {
                    value = create(param);
                }
            }
        }
        return value;
    }
}
