package httpclient;

import java.util.HashMap;
import java.util.Map;

import app.log3.Logger2;
import app.network4.HttpRequestApi;
import app.result.ApiResult;

/**
 * Posts parameters to a path of the push server through HttpRequestApi, with up to retryTimes
 * attempts; event names the request in the log.
 */
public final class HttpClient {
    private static final String TAG = "HttpClient";

    private HttpClient() {
    }

    public static ApiResult post(String path, Map<String, String> params, int retryTimes, boolean isGzip, String event) {
        ApiResult result = HttpRequestApi.sendRequest(path, params == null ? null : new HashMap<String, Object>(params),
                new HashMap<String, String>(), retryTimes, isGzip);
        Logger2.debugWithTag(TAG, "post " + path + " [" + event + "]: " + result);
        return result;
    }
}
