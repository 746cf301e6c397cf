/*
 * Holds seven millisecond timeouts for the HTTP and DNS phases of a request, plus a fluent Builder
 * that writes them into one instance it owns and hands that instance out from build. There are two
 * shared presets: DEFAULT keeps the field initializer values, and CONFIG is assembled by the
 * static block through the Builder. Getters read the public fields back, and equals, hashCode and
 * toString cover all seven fields. Instances are plain mutable objects, so every holder of a
 * reference sees any later write to its fields.
 */
package app.network;

import androidx.annotation.NonNull;

/**
 * https请求统一配置参数类
 */
public class HttpClientConfig {

    /**
     * All defaults are in milliseconds, so 5 * 1000 is 5000 ms, or 5 s.
     */
    public static final long DEFAULT_CONNECT_TIMEOUT = 5 * 1000;
    public static final long DEFAULT_READ_TIMEOUT = 10 * 1000;
    public static final long DEFAULT_WRITE_TIMEOUT = 5 * 1000;
    public static final long DEFAULT_CALL_TIMEOUT = 10 * 1000;
    public static final long DEFAULT_DNS_CONNECT_TIMEOUT = 3 * 1000;
    public static final long DEFAULT_DNS_READ_TIMEOUT = 2 * 1000;
    public static final long DEFAULT_DNS_WRITE_TIMEOUT = 2 * 1000;

    /**
     * No setter is called on this instance, so it keeps the field initializers: call 10000,
     * connect 5000, read 5000, write 5000, DNS connect 3000, DNS read and write 2000.
     */
    public static final HttpClientConfig DEFAULT = new HttpClientConfig();
    public static final HttpClientConfig CONFIG;

    static {
        Builder builder = new Builder();
        // CONFIG differs from DEFAULT in only three fields: call timeout 0, read 10000 and DNS
        // connect 10000. Passed to OkHttp's callTimeout, 0 means no overall limit.
        builder.callTimeout(0);
        builder.connectTimeout(DEFAULT_CONNECT_TIMEOUT);
        builder.readTimeout(DEFAULT_READ_TIMEOUT);
        builder.writeTimeout(DEFAULT_WRITE_TIMEOUT);

        builder.dnsConnectTimeout(10 * 1000);
        builder.dnsReadTimeout(DEFAULT_DNS_READ_TIMEOUT);
        builder.dnsWriteTimeout(DEFAULT_DNS_WRITE_TIMEOUT);
        CONFIG = builder.build();
    }

    /**
     * Field initializers run on every construction, so each new instance, including the one a
     * Builder starts from, begins with these values.
     */
    public long callTimeoutInMillis = DEFAULT_CALL_TIMEOUT;

    public long connectTimeoutInMillis = DEFAULT_CONNECT_TIMEOUT;

    /**
     * This starts at 5000 rather than the 10000 of DEFAULT_READ_TIMEOUT, which is why CONFIG sets
     * read explicitly.
     */
    public long readTimeoutInMillis = 5 * 1000;

    public long writeTimeoutInMillis = DEFAULT_WRITE_TIMEOUT;

    public long dnsConnectTimeoutInMillis = DEFAULT_DNS_CONNECT_TIMEOUT;

    public long dnsReadTimeoutInMillis = DEFAULT_DNS_READ_TIMEOUT;

    public long dnsWriteTimeoutInMillis = DEFAULT_DNS_WRITE_TIMEOUT;

    public HttpClientConfig() {
    }

    public long getCallTimeout() {
        return callTimeoutInMillis;
    }

    public long getConnectTimeout() {
        return connectTimeoutInMillis;
    }

    public long getDnsConnectTimeout() {
        return dnsConnectTimeoutInMillis;
    }

    public long getDnsReadTimeout() {
        return dnsReadTimeoutInMillis;
    }

    public long getDnsWriteTimeout() {
        return dnsWriteTimeoutInMillis;
    }

    public long getReadTimeout() {
        return readTimeoutInMillis;
    }

    public long getWriteTimeout() {
        return writeTimeoutInMillis;
    }

    /**
     * The Builder goes through these static setters, and each writes one field of the given
     * instance with no range check, so zero or negative values are stored as given. A null policy
     * throws NullPointerException.
     */
    public static void setCallTimeout(HttpClientConfig policy, long callTimeoutInMillis) {
        policy.callTimeoutInMillis = callTimeoutInMillis;
    }

    public static void setConnectTimeout(HttpClientConfig policy, long connectTimeoutInMillis) {
        policy.connectTimeoutInMillis = connectTimeoutInMillis;
    }

    public static void setDnsConnectTimeout(HttpClientConfig policy, long dnsConnectTimeoutInMillis) {
        policy.dnsConnectTimeoutInMillis = dnsConnectTimeoutInMillis;
    }

    public static void setDnsReadTimeout(HttpClientConfig policy, long dnsReadTimeoutInMillis) {
        policy.dnsReadTimeoutInMillis = dnsReadTimeoutInMillis;
    }

    public static void setDnsWriteTimeout(HttpClientConfig policy, long dnsWriteTimeoutInMillis) {
        policy.dnsWriteTimeoutInMillis = dnsWriteTimeoutInMillis;
    }

    public static void setReadTimeout(HttpClientConfig policy, long readTimeoutInMillis) {
        policy.readTimeoutInMillis = readTimeoutInMillis;
    }

    public static void setWriteTimeout(HttpClientConfig policy, long writeTimeoutInMillis) {
        policy.writeTimeoutInMillis = writeTimeoutInMillis;
    }

    /**
     * Wraps one HttpClientConfig created in its constructor. Each setter touches a single field
     * and returns this, so calls chain in any order.
     */
    public static class Builder {

        public final HttpClientConfig config;

        public Builder() {
            config = new HttpClientConfig();
        }

        /**
         * Returns the same instance, not a copy, so two calls yield one object. Setters called
         * after build still change the config already handed out.
         */
        public HttpClientConfig build() {
            return config;
        }

        /**
         * 整体请求超时时间，包含连接阶段、发送请求阶段，发送接受多个阶段
         */
        public Builder callTimeout(long callTimeoutInMillis) {
            HttpClientConfig.setCallTimeout(config, callTimeoutInMillis);

            return this;
        }

        /**
         * 连接阶段时间设置
         */
        public Builder connectTimeout(long connectTimeoutInMillis) {
            HttpClientConfig.setConnectTimeout(config, connectTimeoutInMillis);
            return this;
        }

        /**
         * dns解析，服务器请求阶段超时
         */
        public Builder dnsConnectTimeout(long dnsConnectTimeoutInMillis) {
            HttpClientConfig.setDnsConnectTimeout(config, dnsConnectTimeoutInMillis);

            return this;
        }


        /**
         * dns解析，接受数据阶段超时
         */
        public Builder dnsReadTimeout(long dnsReadTimeoutInMillis) {
            HttpClientConfig.setDnsReadTimeout(config, dnsReadTimeoutInMillis);

            return this;
        }

        /**
         * dns解析， 写数据阶段超时
         */
        public Builder dnsWriteTimeout(long dnsWriteTimeoutInMillis) {
            HttpClientConfig.setDnsWriteTimeout(config, dnsWriteTimeoutInMillis);

            return this;
        }

        /**
         * 接受数据阶段时间配置
         */
        public Builder readTimeout(long readTimeoutInMillis) {
            HttpClientConfig.setReadTimeout(config, readTimeoutInMillis);
            return this;
        }

        /**
         * 发送请求阶段时间设置
         */
        public Builder writeTimeout(long writeTimeoutInMillis) {
            HttpClientConfig.setWriteTimeout(config, writeTimeoutInMillis);
            return this;
        }
    }

    /**
     * Compares all seven timeouts by value. It checks getClass() rather than instanceof, so a
     * subclass instance never equals a plain HttpClientConfig, even with the same values.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        HttpClientConfig that = (HttpClientConfig) o;

        if (callTimeoutInMillis != that.callTimeoutInMillis) {
            return false;
        }
        if (connectTimeoutInMillis != that.connectTimeoutInMillis) {
            return false;
        }
        if (readTimeoutInMillis != that.readTimeoutInMillis) {
            return false;
        }
        if (writeTimeoutInMillis != that.writeTimeoutInMillis) {
            return false;
        }
        if (dnsConnectTimeoutInMillis != that.dnsConnectTimeoutInMillis) {
            return false;
        }
        if (dnsReadTimeoutInMillis != that.dnsReadTimeoutInMillis) {
            return false;
        }
        return dnsWriteTimeoutInMillis == that.dnsWriteTimeoutInMillis;
    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by XOR of its upper and lower 32 bits, as Long.hashCode
        // does, and the folds are chained with the multiplier 31. For DEFAULT the first step gives
        // 10000, because 10000 >>> 32 is 0; the next gives 31 * 10000 + 5000 = 315000.
        int result = (int) (callTimeoutInMillis ^ (callTimeoutInMillis >>> 32));
        result = 31 * result + (int) (connectTimeoutInMillis ^ (connectTimeoutInMillis >>> 32));
        result = 31 * result + (int) (readTimeoutInMillis ^ (readTimeoutInMillis >>> 32));
        result = 31 * result + (int) (writeTimeoutInMillis ^ (writeTimeoutInMillis >>> 32));
        result = 31 * result + (int) (dnsConnectTimeoutInMillis ^ (dnsConnectTimeoutInMillis >>> 32));
        result = 31 * result + (int) (dnsReadTimeoutInMillis ^ (dnsReadTimeoutInMillis >>> 32));
        result = 31 * result + (int) (dnsWriteTimeoutInMillis ^ (dnsWriteTimeoutInMillis >>> 32));
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints every field by name. getCustomBuilder logs this string, so the log shows which
        // timeouts a client was built with.
        return "HttpClientConfig{" +
                "callTimeoutInMillis=" + callTimeoutInMillis +
                ", connectTimeoutInMillis=" + connectTimeoutInMillis +
                ", readTimeoutInMillis=" + readTimeoutInMillis +
                ", writeTimeoutInMillis=" + writeTimeoutInMillis +
                ", dnsConnectTimeoutInMillis=" + dnsConnectTimeoutInMillis +
                ", dnsReadTimeoutInMillis=" + dnsReadTimeoutInMillis +
                ", dnsWriteTimeoutInMillis=" + dnsWriteTimeoutInMillis +
                '}';
    }
}
