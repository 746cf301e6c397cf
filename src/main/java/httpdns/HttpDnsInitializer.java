/*
 * Sets up the HTTP DNS extension so that its lookups travel over OkHttp. A client with a
 * ConfigVersionInterceptor and a five-second call timeout is wrapped in OkHttpFetcher, which
 * becomes the resolver in a DnsConfig. DnsLogBridge serves as its response listener. createDnsApi
 * then starts the asynchronous initialize and blocks on a latch until the callback fires or one
 * second passes. OkHttpFetcher turns each HttpRequest into a synchronous OkHttp call and maps the
 * response back, with the body read fully into memory.
 */
package httpdns;

import com.heytap.httpdns.webkit.extension.api.DnsConfig;
import com.heytap.httpdns.webkit.extension.api.WebDnsExtension;
import com.heytap.httpdns.webkit.extension.util.DnsEnv;
import com.heytap.httpdns.webkit.extension.util.DnsLogLevel;

import app.context.AppContextHolder;
import httpcore.HttpRequest;
import httpcore.HttpResponse;
import httpcore.HttpUrlBuilder;
import app.log2.Interceptor2;
import app.log2.LogPrinter;
import app.log3.Logger2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tangram.cloudconfig.ConfigVersionInterceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HttpDns 初始化
 * <p>HttpDns 的请求通过 OkHttp 执行。
 */
public class HttpDnsInitializer {

    /**
     * @return DnsApi，如果初始化失败或超时则返回 null
     */
    public final WebDnsExtension createDnsApi() {
        // Count of one, released by the init callback whether it succeeds or fails.
        CountDownLatch latch = new CountDownLatch(1);
        // The callback may run on another thread; the AtomicReference publishes its result to the
        // waiting thread.
        final AtomicReference<WebDnsExtension> dnsApi = new AtomicReference<>();
        // callTimeout bounds the whole call, including connect, write and read, at 5000 ms.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ConfigVersionInterceptor(0))
                .callTimeout(5000, TimeUnit.MILLISECONDS)
                .build();

        OkHttpFetcher fetcher = new OkHttpFetcher(client);

        DnsConfig.DnsConfigBuilder builder = new DnsConfig.DnsConfigBuilder();
        builder.dnsResolver = fetcher;
        builder.userId = "CN";
        builder.environment = DnsEnv.RELEASE;
        builder.logLevel = DnsLogLevel.LEVEL_DEBUG;
        builder.responseListener = new DnsLogBridge();
        DnsConfig dnsConfig = new DnsConfig(builder);

        // Passes the application Context rather than the holder's Context itself.
        WebDnsExtension.initialize(AppContextHolder.getContext().getApplicationContext(), dnsConfig,
            (isSuccess, dnsApiWrapper, errorMsg) -> {
                // Only a successful init stores the wrapper, so a failure leaves the reference
                // null.
                if (isSuccess) {
                    dnsApi.set(dnsApiWrapper);
                }
                Logger2.debugWithTag("DNS", "init isSuccess:" + isSuccess + " errorMsg:" + errorMsg);
                latch.countDown();

            });
        // The await result is ignored. After a 1000 ms timeout the method returns whatever is
        // stored, which is null if the callback has not run yet; a later callback still sets the
        // reference, but no one reads it.
        try {
            //noinspection ResultOfMethodCallIgnored
            latch.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger2.errorWithTagAndCausePlain("DNS", "Interrupted while waiting for DNS init", e);
            // An interrupt returns null without waiting further.
            return null;
        }
        return dnsApi.get();
    }

    public static class OkHttpFetcher implements Interceptor2 {

        public final OkHttpClient client;

        public OkHttpFetcher(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public HttpResponse intercept(HttpRequest httpRequest) throws IOException {
            // The URL is baseUrl with path appended. Because no method or body is set, OkHttp
            // sends a GET.
            Request request = new Request.Builder()
                    .url(new HttpUrlBuilder(httpRequest.spec.baseUrl).appendPath(httpRequest.spec.path).build())
                    .headers(buildHeaders(httpRequest.spec.headers))
                    .build();

            // Runs synchronously on the caller's thread. An IOException or timeout propagates,
            // while non-2xx codes are passed through as ordinary responses.
            Response okHttpResponse = client.newCall(request).execute();
            Headers okHttpHeaders = okHttpResponse.headers();
            HashMap<String, String> responseHeaders = parseHeaders(okHttpHeaders);
            ResponseBody responseBody = okHttpResponse.body();
            if (responseBody != null) {
                // bytes() reads the whole body and closes it. contentLength is the declared
                // length, or -1 when the response does not state one.
                byte[] bodyBytes = responseBody.bytes();
                long responseContentLength = responseBody.contentLength();
                // The status message is always passed as an empty string.
                return new HttpResponse(
                        okHttpResponse.code(),
                        "",
                        responseHeaders,
                        new BodyBytesSupplier(bodyBytes),
                        () -> responseContentLength,
                        httpRequest.spec.tag
                );
            } else {
                // A missing body maps to the empty-bytes and zero-length suppliers, keeping the
                // same code and tag.
                return new HttpResponse(
                        okHttpResponse.code(),
                        "",
                        responseHeaders,
                        new EmptyBytesSupplier(),
                        new ZeroLongSupplier(),
                        httpRequest.spec.tag
                );
            }
        }

        /**
         * A null map yields empty headers, and null values are skipped. For example, {"Host": "a",
         * "X": null} produces only Host. Headers.Builder.add rejects illegal characters with an
         * IllegalArgumentException.
         */
        public final Headers buildHeaders(Map<String, String> rawHeaders) {
            Headers.Builder headerBuilder = new Headers.Builder();
            if (rawHeaders != null) {
                for (String name : rawHeaders.keySet()) {
                    String headerValue = rawHeaders.get(name);
                    if (headerValue != null) headerBuilder.add(name, headerValue);
                }
            }
            return headerBuilder.build();
        }

        public final HashMap<String, String> parseHeaders(Headers in) {
            HashMap<String, String> map = new HashMap<>();
            // Headers.get returns the last value for a name, so a repeated header such as two
            // Set-Cookie lines collapses to its last value.
            for (String name : in.names()) {
                map.put(name, in.get(name));
            }
            return map;
        }
    }

    /**
     * Each method forwards to the matching Logger2 level, ignores the Throwable and returns true.
     */
    public static class DnsLogBridge implements LogPrinter {

        @Override
        public boolean debug(@NonNull String tag, @NonNull String msg, @Nullable Throwable tr) {
            Logger2.debugWithTag(tag, msg);
            return true;
        }

        @Override
        public boolean error(@NonNull String tag, @NonNull String msg, @Nullable Throwable tr) {
            Logger2.errorWithTagPlain(tag, msg);
            return true;
        }

        @Override
        public boolean info(@NonNull String tag, @NonNull String msg, @Nullable Throwable tr) {
            Logger2.infoWithTag(tag, msg);
            return true;
        }

        @Override
        public boolean verbose(@NonNull String tag, @NonNull String msg, @Nullable Throwable tr) {
            Logger2.verboseWithTag(tag, msg);
            return true;
        }

        @Override
        public boolean warn(@NonNull String tag, @NonNull String msg, @Nullable Throwable tr) {
            Logger2.warnWithTag(tag, msg);
            return true;
        }
    }


}
