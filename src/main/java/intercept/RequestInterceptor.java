/*
 * Maps an InterceptRequest to an InterceptResult, the same signature as Interceptor2.
 */
package intercept;

public interface RequestInterceptor {
    InterceptResult intercept(InterceptRequest request);
}
