package app.callback;

/**
 * A callback interface that receives a value.
 *
 * @param <T> the value type that will be reported to this callback.
 */
public interface ValueCallback<T> {

    /**
     * Reports a value.
     *
     * @param value the reported value.
     */
    void onValue(T value);
}
