/*
 * Callback reporting an InterceptResult for a given target class name.
 */
package intercept;

public interface InterceptCallback {
    /**
     * 拦截后的回调
     */
    void onResult(String targetClassName, InterceptResult interceptResult);
}
