/*
 * Single-method contract mapping an InterceptRequest to an InterceptResult.
 */
package intercept;

public interface Interceptor2 {
    /**
     * 返回拦截结果
     */
    InterceptResult intercept(InterceptRequest request);
}
