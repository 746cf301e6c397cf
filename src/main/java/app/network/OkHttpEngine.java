/*
 * Builds one OkHttpClient per engine from HttpClientConfig.DEFAULT, using a TLS socket factory
 * that reuses sessions through an Android SSLSessionCache. The constructor calls createClient,
 * which feeds createSslSocketFactory into getCustomBuilder. getInstance returns one lazily created
 * engine, and newCall starts requests on its client.
 */
package app.network;

import android.net.SSLSessionCache;


import app.context.AppContextHolder;
import app.log3.Logger2;
import app.net.TaggedEventListenerFactory;
import app.network4.SslSocketFactoryUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * OkHttp Https请求引擎
 */
public class OkHttpEngine {

    public static final String TAG = "OkHttpEngin";

    /**
     * The client is set once in the constructor and never replaced, so every call from newCall
     * shares its connection pool and timeouts.
     */
    public final OkHttpClient client;

    // SSL会话缓存超时时间：2天，单位秒
    public static final int SSL_SESSION_TIMEOUT_SECONDS = 2 * 24 *
            60 * 60;

    public OkHttpEngine() {
        client = createClient();
    }

    /**
     * The JVM creates INSTANCE once, on first use of this nested class, under its
     * class-initialization lock. The outer constructor stays public, so separate engines can still
     * be made.
     */
    public static class OkHttpEngineHolder {

        public static final OkHttpEngine INSTANCE = new OkHttpEngine();

        public static OkHttpEngine obtain() {
            return INSTANCE;
        }
    }

    public static OkHttpEngine getInstance() {
        return OkHttpEngineHolder.obtain();
    }


    /**
     * 创建客户端
     */
    public final OkHttpClient createClient() {
        // Reads DEFAULT when it runs and creates a new socket factory each time. If that factory
        // is null, the client keeps OkHttp's default TLS setup.
        return getCustomBuilder(HttpClientConfig.DEFAULT,createSslSocketFactory()).build();
    }

    public Call newCall(Request request) {
        return client.newCall(request);
    }



    /**
     * 默认OkHttpClient构建器
     */
    public static OkHttpClient.Builder getCustomBuilder(@NonNull HttpClientConfig httpClientConfig,@Nullable SSLSocketFactory factory, @Nullable Interceptor... interceptors) {
        Logger2.verboseWithTag(TAG,"getCustomBuilder config: " + httpClientConfig);
        // Names resolve through the system DNS: the HTTP-DNS extension (a forked OkHttp's config)
        // is not in this build.
        OkHttpClient.Builder custombuilder =  new OkHttpClient.Builder()
                .eventListenerFactory(TaggedEventListenerFactory.FactoryHolder.getInstance());
        custombuilder.callTimeout(httpClientConfig.getCallTimeout(),TimeUnit.MILLISECONDS)
                .connectTimeout(httpClientConfig.getConnectTimeout(),TimeUnit.MILLISECONDS)
                .readTimeout(httpClientConfig.getReadTimeout(),TimeUnit.MILLISECONDS)
                .writeTimeout(httpClientConfig.getWriteTimeout(),TimeUnit.MILLISECONDS);
        // A null factory keeps the builder's default. A factory goes with the system trust manager
        // that it is made with (the form without one is refused on a JVM's platform).
        if (factory != null) {
            custombuilder.sslSocketFactory(factory, SslSocketFactoryUtil.getSystemTrustManager());
        }
        // Calling with no interceptors passes an empty array; null arrives only when null is
        // passed explicitly. Interceptors are added in array order, which is the order OkHttp runs
        // them.
        if (interceptors != null) {
            for (Interceptor interceptor: interceptors) {
                custombuilder.addInterceptor(interceptor);
            }
        }
        return custombuilder;
    }


    @Nullable
    public static SSLSocketFactory createSslSocketFactory(){
        SSLSocketFactory factory = null;
        // The cache is created outside the try block, so a failure here leaves the method instead
        // of producing a null return.
        SSLSessionCache sessionCache = new SSLSessionCache(AppContextHolder.getContext());
        try {
            X509TrustManager trustManager = SslSocketFactoryUtil.getSystemTrustManager();
            // Sessions stay cached for 2 * 24 * 60 * 60 = 172800 s. Any exception below is logged
            // and leaves factory null.
            factory = SslSocketFactoryUtil.createSocketFactory(trustManager, sessionCache,
                    SSL_SESSION_TIMEOUT_SECONDS);
        } catch (KeyManagementException e) {
            Logger2.errorWithTagPlain(OkHttpEngine.TAG, "init() KeyManagementException happened : " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Logger2.errorWithTagPlain(OkHttpEngine.TAG, "init() NoSuchAlgorithmException happened : " + e.getMessage());
        } catch (Exception e) {
            Logger2.errorWithTagPlain(OkHttpEngine.TAG, "init() other exception happened : " + e.getMessage());
        }
        return factory;
    }


}
