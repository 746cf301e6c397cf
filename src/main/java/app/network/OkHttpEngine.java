package app.network;

import android.net.SSLSessionCache;
import android.text.TextUtils;

import com.heytap.common.LogLevel;
import com.heytap.httpdns.dns.c_2;
import com.heytap.httpdns.env.ApiEnv;
import com.heytap.httpdns.env.e_2;
import com.heytap.okhttp.extension.h_2;
import com.heytap.welsaria.constant.Env;

import app.context.AppContextHolder;
import app.deviceid.DeviceIdManager;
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
     * Built once in the constructor; every newCall goes through this client.
     */
    public final OkHttpClient client;

    // SSL会话缓存超时时间：2天，单位秒
    public static final int SSL_SESSION_TIMEOUT_SECONDS = 2 * 24 *
            60 * 60;

    public OkHttpEngine() {
        client = createClient();
    }

    /**
     * The holder class is loaded on the first getInstance(), so the engine and its client are
     * created then, and only once.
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
        // If no SSL factory could be created, the client falls back to OkHttp's default socket
        // factory.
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
        c_2 dnsTimeConfig = new c_2(httpClientConfig.getDnsConnectTimeout(),httpClientConfig.getDnsReadTimeout(),httpClientConfig.getDnsWriteTimeout());
        h_2.b_2 builder = newDnsBuilder(dnsTimeConfig);
        // The DNS extension reads AppContextHolder's context, so AppContextHolder.init must run
        // before any client is built.
        OkHttpClient.Builder custombuilder =  new OkHttpClient.Builder()
                .eventListenerFactory(TaggedEventListenerFactory.FactoryHolder.getInstance())
                .config(builder.b(AppContextHolder.getContext()));
        // All four timeouts are given in milliseconds, matching HttpClientConfig.
        custombuilder.callTimeout(httpClientConfig.getCallTimeout(),TimeUnit.MILLISECONDS)
                .connectTimeout(httpClientConfig.getConnectTimeout(),TimeUnit.MILLISECONDS)
                .readTimeout(httpClientConfig.getReadTimeout(),TimeUnit.MILLISECONDS)
                .writeTimeout(httpClientConfig.getWriteTimeout(),TimeUnit.MILLISECONDS);
        // A null factory keeps the builder's default.
        if (factory != null) {
            custombuilder.sslSocketFactory(factory);
        }
        // A null varargs array adds nothing; interceptors join the chain in the order given.
        if (interceptors != null) {
            for (Interceptor interceptor: interceptors) {
                custombuilder.addInterceptor(interceptor);
            }
        }
        return custombuilder;
    }


    /**
     * 默认创建 DNS 扩展配置 builder
     */
    public static h_2.b_2 newDnsBuilder(c_2 dnsTimeConfig) {
        DeviceIdManager.DeviceInfo deviceInfo = DeviceIdManager.Holder.getInstance().loadDeviceInfo();
        String region = deviceInfo.getRegionCode();
        // An empty or null region code falls back to "CN".
        if(TextUtils.isEmpty(region)){
            region = "CN";
        }
        // Release builds use the release API environment and all others the test one. DNS timeouts
        // come from the caller's config.
        return new h_2.b_2()
                .x(region, "")
                //设置环境
                .s(Env.isRelease() ? ApiEnv.RELEASE : ApiEnv.TEST)
                //设置日志级别
                .v(LogLevel.LEVEL_WARNING)
                //设置DNS解析时的connectTimeout、readTimeout、writeTimeout，单位毫秒
                .f(dnsTimeConfig)
                .J(new e_2(true, region));
    }

    @Nullable
    public static SSLSocketFactory createSslSocketFactory(){
        SSLSocketFactory factory = null;
        // Built outside the try, so a failure here is thrown to the caller rather than logged.
        SSLSessionCache sessionCache = new SSLSessionCache(AppContextHolder.getContext());
        // Any failure below is logged and results in null, never an exception.
        try {
            X509TrustManager trustManager = SslSocketFactoryUtil.getSystemTrustManager();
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
