/*
 * Owns one retrying OkHttp client and a RequestBuilder that maps url, method, headers, params and
 * body onto an OkHttp Request. For POST the body is JSON when a body string is present, else a
 * form built from params, optionally gzip-compressed. For GET the params go into the query string,
 * and other methods get neither. enqueue runs a request asynchronously through the callback, while
 * execute blocks on the calling thread.
 */
package httpclient;

import android.net.SSLSessionCache;
import android.net.Uri;
import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.base.http.core.HttpMethod;
import com.heytap.mcs.statistics.util.GzipUtil;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.log.McsLog;

/**
 * Http Request 发送类
 */
public class HttpRequestUtil {
    private static final String TAG = "RequestUtil";
    private OkHttpClient client;

    /**
     * SSL/TLS协议Session超时时长，单位秒
     */
    private static final int CACHE_TIMEOUT_SECONDS  = 48 * 60 * 60;

    static class SingletonHolder {
        static HttpRequestUtil instance = new HttpRequestUtil();
    }
    public static HttpRequestUtil getInstance() {
        return HttpRequestUtil.SingletonHolder.instance;
    }

    /**
     * With no client the request is dropped and the callback never fires.
     */
    public void enqueue(Request request, Callback callback) {
        if (client == null) {
            return;
        }
        // 异步请求
        Call call = client.newCall(request);
        call.enqueue(callback);
    }

    /**
     * Blocks the calling thread, so it must not run on the Android main thread; returns null when
     * the client is missing.
     */
    public Response execute(Request request) throws IOException {
        if (client == null) {
            return null;
        }
        Call call = client.newCall(request);
        return call.execute();
    }

    /**
     * Unlike enqueue and execute, there is no null check on client here.
     */
    public Call newCall(Request request) {
        return client.newCall(request);
    }

    private HttpRequestUtil() {
        init();
    }

    private void init() {
        //官方原生管理SSL Session Cache，复用SSL session
        SSLSessionCache sessionCache = new SSLSessionCache(BaseApplication.getAppContext());
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            builder.sslSocketFactory(
                    TlsSocketFactory.createSocketFactory(TlsSocketFactory.createSslContext(), sessionCache, CACHE_TIMEOUT_SECONDS));
        } catch (KeyManagementException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "init() KeyManagementException happened : " + e.getMessage());
            }
        } catch (NoSuchAlgorithmException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "init() NoSuchAlgorithmException happened : " + e.getMessage());
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "init() other exception happened : " + e.getMessage());
            }
        }

        // If the TLS setup above failed, the client is still built, with OkHttp's default socket
        // factory.
        client = builder
                //连接难免失败，设置失败后重试
                .retryOnConnectionFailure(true)
                //手动设置域名校验规则
                .hostnameVerifier(new McsHostnameVerifier())
                .build();
    }

    public static class RequestBuilder {
        private String url;
        private HttpMethod method;
        private Map<String, String> headers;
        private Map<String,String> params;
        private String body;
        /**
         * Defaults to false; only setGzip changes it.
         */
        private boolean gzip = false;

        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder setMethod(HttpMethod method) {
            this.method = method;
            return this;
        }

        public RequestBuilder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        public RequestBuilder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public RequestBuilder setGzip(boolean gzip) {
            this.gzip = gzip;
            return this;
        }
        /**
         * 在 url 后面拼接参数。
         */
        public synchronized void appendParamsToUrl() {
            if (null != params) {
                url = url + "?";
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    url = url + Uri.encode(entry.getKey()) + "=" + Uri.encode(entry.getValue()) + "&";
                }
                // 去掉 url 后面的 "&"
                url = url.substring(0, url.length() -1 );
                McsLog.errorTagged(TAG, "url = " + url);
            }
        }

        /**
         * 填充要发给服务器的 body。
         */
        private RequestBody buildBody() {
            // 当 body 不为空的时候，使用 body
            if (!TextUtils.isEmpty(body)) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
                return requestBody;
            }

            //除了指定特殊的ContentType外，默认都是使用Form表单的形式提交数据
            FormBody.Builder builder = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
            return builder.build();
        }

        public Request build() {
            Request.Builder requestBuilder = new Request.Builder();
            // method must be non-null, since switching on a null enum throws NullPointerException.
            switch (method) {
                case POST:
                    if (gzip) {
                        RequestBody requestBody = buildBody();
                        requestBuilder
                                .addHeader("Content-Encoding", "gzip")
                                .method("POST",GzipUtil.gzip(requestBody));
                    } else {
                        RequestBody body = buildBody();
                        requestBuilder.post(body);
                    }
                    break;
                case GET:
                    appendParamsToUrl();
                    break;
                // For any other method, neither body nor params are used, and the builder keeps
                // OkHttp's default GET method.
                default:
                    break;
            }
            // Set after the switch because the GET branch rewrites url first.
            requestBuilder.url(url);
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            return requestBuilder.build();
        }
    }
}
