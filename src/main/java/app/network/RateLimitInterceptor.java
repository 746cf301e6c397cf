/*
 * OkHttp interceptor that consults one limiter, shared by all instances, before each request,
 * failing the call with an IOException when the limiter refuses the request's URL and otherwise
 * passing the request on unchanged.
 */
package app.network;

import app.log3.Logger2;
import app.push.BaseFrequencyLimiter;
import timing.TimeUtils;

import compat.annotations.ConstantsHolder;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

public class RateLimitInterceptor implements Interceptor {

    public static final BaseFrequencyLimiter RATE_LIMITER = new BaseFrequencyLimiter(10, 5 * 60 * 1000L, 5 * 60 * 1000L);

    @ConstantsHolder
    public static void clearRateLimit(){
        RATE_LIMITER.reset("IPManager");
        Logger2.verboseWithTag("IPManager","clearLimit");
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        HttpUrl httpUrl = chain.request().url();
        // Only an IOException propagates; any other throwable from the check is swallowed and the
        // request goes ahead.
        try {
            checkRateLimit(httpUrl);
        }catch (Throwable throwable){
            if (throwable instanceof  IOException){
                throw (IOException) throwable;
            }
        }

        return chain.proceed(chain.request());
    }


    public final void checkRateLimit(HttpUrl httpUrl) throws IOException {
        String type = "rateLimit";
        // The key is the URL's hash, so URLs that differ only in their query are separate keys,
        // and URLs whose hashes collide share one.
        String code = String.valueOf(httpUrl.hashCode());
        if (!RATE_LIMITER.shouldDisplay(type, code)) {
            throw new IOException("Rate limit exceeded, " + RATE_LIMITER + ", remain: " + TimeUtils.formatDuration(RATE_LIMITER.getRemainingDisableTime()));
        }
    }
}
