/*
 * Thin singleton front end that turns a URL, method, body, headers and params into an OkHttp
 * Request through HttpRequestUtil.RequestBuilder. It hands that request to the shared
 * HttpRequestUtil client, either asynchronously or blocking.
 */
package httpclient;

import com.heytap.mcs.base.http.core.HttpMethod;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HttpRequest 发送类
 */
public class HttpRequestSender {
    private final HttpRequestUtil requestUtil;

    private static class SingletonHolder {
        private static HttpRequestSender instance = new HttpRequestSender();
    }
    public static HttpRequestSender getInstance() {
        return SingletonHolder.instance;
    }

    private HttpRequestSender() {
        // The same instance that HttpRequestUtil.getInstance returns.
        this.requestUtil = HttpRequestUtil.SingletonHolder.instance;
    }
    /**
     * A new builder is made per call and gzip is never set, so POST bodies go out uncompressed.
     */
    private synchronized Request buildRequest(String url, HttpMethod method, String body, Map<String,String> headers, Map<String,String> params) {
        HttpRequestUtil.RequestBuilder requestBuilder = new HttpRequestUtil.RequestBuilder();
        requestBuilder.setUrl(url)
                .setMethod(method)
                .setHeaders(headers)
                .setParams(params)
                .setBody(body);
        return requestBuilder.build();
    }

    public void send(String url, HttpMethod method, String body, Map<String,String> headers, Map<String,String> params, Callback callback) {
        Request okRequest = buildRequest(url, method, body, headers, params);

        requestUtil.enqueue(okRequest, callback);
    }

    /**
     * Argument order differs from send: body comes last here. A null result is possible when the
     * shared client is missing.
     */
    public Response execute(String url, HttpMethod method, Map<String,String> headers, Map<String,String> params, String body) throws IOException {
        Request okRequest = buildRequest(url, method, body, headers, params);
        return requestUtil.execute(okRequest);
    }

    public Call newCall(Request request) {
        if (requestUtil == null) {
            return null;
        }
        return requestUtil.newCall(request);
    }
}
