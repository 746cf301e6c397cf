/*
 * OkHttp interceptor that follows 302 and 303 responses itself, for clients built with
 * followRedirects(false).
 */
package httpclient;

import java.io.IOException;

import app.log.McsLog;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 重定向拦截器
 */
public class RedirectInterceptor implements Interceptor {

    private int maxRedirects = 5;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // redirects starts at 0, so at most maxRedirects 302/303 responses are followed,
        // and the response after the last one is returned as-is.
        int redirects = 0;
        do {
            redirects += 1;
            int code = response.code();
            if (code != 303 && code != 302) {
                break;
            }
            // Location is resolved against the current request url, so relative paths work. A
            // missing or unresolvable location returns the redirect response itself.
            String location = response.headers().get("Location");
            McsLog.errorTagged("RedirectInterceptor", "location = " + location);
            HttpUrl url = location == null ? null : response.request().url().resolve(location);
            if (url == null) {
                break;
            }
            // The previous response is closed before proceeding so its connection is released.
            response.close();
            // The follow-up is a bare GET to the new url; the original request's headers and body
            // are not carried over.
            request = new Request.Builder()
                    .url(url)
                    .build();
            response = chain.proceed(request);
        } while (redirects < maxRedirects);
        return response;
    }
}
