package app.log2;

import java.io.IOException;

/**
 * Interceptor.
 */
public interface Interceptor2 {

    /**
     * intercept
     *
     * @param r request
     * @return response
     * @throws IOException io exception
     */
    InterceptResponse intercept(InterceptRequest r) throws IOException;
}
