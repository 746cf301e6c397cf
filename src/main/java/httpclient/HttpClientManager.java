/*
 * Process-wide holder of two OkHttp clients built in the private constructor: a plain one, and one
 * whose redirects are handled by RedirectInterceptor instead of OkHttp. Both start from
 * createClientBuilder, which attaches a TLS socket factory sharing an Android SSLSessionCache, and
 * both use McsHostnameVerifier. The instance is created on the first getInstance call through the
 * holder class, which the JVM initializes once.
 */
package httpclient;

import android.net.SSLSessionCache;

import com.heytap.mcs.BaseApplication;

import androidx.annotation.NonNull;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import app.log.McsLog;
import modeswitch.McsDebugger;

/**
 * OkHttpClient 管理类
 *
 */
public class HttpClientManager {
    private static final String TAG = "Debug_" + HttpClientManager.class.getSimpleName();
    private OkHttpClient client;
    private OkHttpClient redirectClient;

    /** * SSL/TLS协议Session超时时长，单位秒。
     * SSL Session会话时间默认超时时长 */
    private static final int CACHE_TIMEOUT_SECONDS  = 48 * 60 * 60;

    private static class SingletonHolder {
        private static HttpClientManager instance = new HttpClientManager();
    }
    
    public static HttpClientManager getInstance() {
        return HttpClientManager.SingletonHolder.instance;
    }

    public void enqueue(Request request, Callback callback) {
        // A missing client drops the request without invoking the callback, so the caller gets
        // neither onResponse nor onFailure.
        if (client == null) {
            return;
        }
        // 异步请求
        Call call = client.newCall(request);
        call.enqueue(callback);
    }

    public Call newCall(Request request) {
        if (client == null) {
            return null;
        }
        return client.newCall(request);
    }

    /**
     * 带重定向的请求
     */
    public Call newRedirectCall(Request request) {
        // Returns null rather than throwing when the redirect client was not built, so callers
        // must check the result.
        if (redirectClient == null) {
            return null;
        }
        return redirectClient.newCall(request);
    }

    private HttpClientManager() {
        init();
    }

    private void init() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "getHttpClient--mode:" + McsDebugger.getEnvMode());
        }

        client = createClientBuilder()
                .hostnameVerifier(new McsHostnameVerifier())
                .build();

        redirectClient = createClientBuilder()
                .followRedirects(false)
                .addInterceptor(new RedirectInterceptor())
                .hostnameVerifier(new McsHostnameVerifier())
                .build();
    }

    @NonNull
    public static OkHttpClient.Builder createClientBuilder() {
        /** * 官方原生管理SSL Session Cache，复用SSL session */
        SSLSessionCache sessionCache = new SSLSessionCache(BaseApplication.getAppContext());
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Any failure while building the TLS factory is only logged. The builder is then returned
        // without a custom socket factory, so OkHttp's default TLS setup applies.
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
        return builder;
    }
}
