/*
 * Produces an InterceptResult from an InterceptContext rather than a request.
 */
package intercept;

public interface ResultInterceptor {

    InterceptResult process(InterceptContext interceptContext);
}
