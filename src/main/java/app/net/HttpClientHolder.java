/*
 * Keeps one process-wide holder of an OkHttp client built from an HttpClientConfig, lazily
 * building it from the current config and rebuilding it when a config that is not equal is asked
 * for.
 */
package app.net;

import androidx.annotation.NonNull;

import app.network.HttpClientConfig;
import app.network.OkHttpEngine;
import app.network.RateLimitInterceptor;

import okhttp3.OkHttpClient;

//@formatter:off
public class HttpClientHolder {

    public static volatile HttpClientHolder instance;

    public volatile HttpClientConfig config = HttpClientConfig.DEFAULT;
    public OkHttpClient client;

    /**
     * Double-checked locking on the volatile field, so only one holder is created even if threads
     * race.
     */
    public static HttpClientHolder getInstance() {
        if (instance == null) {
            synchronized (HttpClientHolder.class) {
                if (instance == null) {
                    instance = new HttpClientHolder();
                }
            }
        }
        return instance;
    }

    @NonNull
    public final OkHttpClient buildClient(HttpClientConfig c) {
        // Each build creates its own RateLimitInterceptor instance.
        return OkHttpEngine.getCustomBuilder(c, null, new RateLimitInterceptor()).build();
    }

    public OkHttpClient getClient() {
        if (client == null) {
            client = buildClient(this.config);
        }
        return client;
    }

    public OkHttpClient getClientFor(HttpClientConfig config) {
        // A null config keeps the cached client, which is null until getClient or a non-null
        // config has built one.
        if (config == null) {
            return this.client;
        }
        if (this.config == null || !this.config.equals(config)) {
            this.config = config;
            this.client = buildClient(config);
        }
        return this.client;
    }
}
//@formatter:on
