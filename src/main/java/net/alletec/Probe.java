package net.alletec;

/**
 * @param <T> input
 * @param <R> return
 */
public interface Probe<T, R> {
    String TAG = "NetworkProbe";

    /**
     * Runs one probe on input; implementations here report failure in the returned result rather
     * than throwing.
     */
    R probe(T input);
}
