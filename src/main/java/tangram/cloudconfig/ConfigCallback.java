package tangram.cloudconfig;

/**
 * Single-method callback, usable as a lambda, delivering a config of type T.
 */
public interface ConfigCallback<T> {

    /**
     * 回调
     *
     * @param configInfo
     */
    void callback(T configInfo);
}
