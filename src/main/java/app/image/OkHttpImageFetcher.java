package app.image;

import com.heytap.mcs.utils.ThreadUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.McsLog;
import httpclient.HttpClientManager;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

public class OkHttpImageFetcher implements ImageFetcher {
    private final static String TAG = "ImgFetcher";
    private OkHttpClient client;
    private final ConcurrentHashMap<String, PendingFetch> inFlight = new ConcurrentHashMap<>();

    /**
     * Fans events out to two callbacks in order; chaining again nests, so the earliest callback
     * stays first.
     */
    public static class CompositeCallback implements FetchCallback {
        private FetchCallback first;
        private FetchCallback second;

        public CompositeCallback(FetchCallback first, FetchCallback second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void onError(Throwable t) {
            first.onError(t);
            second.onError(t);
        }

        @Nullable
        @Override
        public OutputStream openStream() {
            // 取第一个
            return first.openStream();
        }

        @Override
        public void onComplete() {
            first.onComplete();
            second.onComplete();
        }
    }

    public OkHttpImageFetcher() {
        OkHttpClient.Builder builder = HttpClientManager.createClientBuilder();
        // Only asynchronous calls use this dispatcher's pool; execute() in doFetch runs on the
        // calling thread. The 10-second call timeout covers the whole call.
        // Names resolve through the system DNS: the HTTP-DNS extension (a forked OkHttp's config)
        // is not in this build.
        builder
                .callTimeout(Duration.ofSeconds(10))
                .dispatcher(new Dispatcher(ThreadUtils.getFixedPool()));
        client = builder.build();
    }

    @Override
    public void fetch(@NonNull PrefetchTask request, @NonNull FetchCallback callback) {
        // 添加请求排重
        PendingFetch newFetch = new PendingFetch(request, callback);
        PendingFetch pendingFetch;
        synchronized (inFlight) {
            pendingFetch = inFlight.putIfAbsent(request.getKey(), newFetch);
            if (pendingFetch != null) {
                pendingFetch.addCallback(callback);
            }
        }
        if (pendingFetch != null) {
            McsLog.verboseTagged(TAG, "request in flying");
        } else {
            this.doFetch(newFetch);
        }
    }

    /**
     * Writes the body into the disk cache entry for the request; openStream is final so subclasses
     * can change only error and completion handling.
     */
    public static class PrefetchCallback implements FetchCallback {
        private final DiskCache diskCache;
        private final PrefetchTask request;

        public PrefetchCallback(@NonNull DiskCache cache, @NonNull PrefetchTask request) {
            this.diskCache = cache;
            this.request = request;
        }

        @Override
        public void onError(Throwable t) {
            McsLog.errorTagged(TAG, "prefetch error " + request.url);
        }

        @Nullable
        @Override
        public final OutputStream openStream() {
            return diskCache.openEditor(request);
        }

        @Override
        public void onComplete() {
        }
    }

    public Call newCall(PrefetchTask request) {
        return client.newCall(new Request.Builder().url(request.url).build());
    }

    @Nullable
    private Response executeRequest(PrefetchTask request) throws IOException {
        Call call = newCall(request);
        Response response = call.execute();
        if (response.body() == null) {
            return null;
        }
        return response;
    }

    /**
     * Registered before the network call so a concurrent fetch of the same key merges instead of
     * downloading twice.
     */
    private void doFetch(PendingFetch pendingFetch) {
        inFlight.put(pendingFetch.request.getKey(), pendingFetch);
        ResponseBody body = null;
        Response response = null;
        try {
            response = executeRequest(pendingFetch.request);
            // A non-2xx response leaves body null and is reported as an error.
            if (response != null && response.isSuccessful()) {
                body= response.body();
            }
            if (body != null) {
                // Read whole before the cache entry is opened: closing the sink closes the cache
                // stream, which for a DiskCache editor commits the entry, so a read cut off partway
                // must throw here, before anything is written.
                byte[] bytes = body.bytes();
                OutputStream cacheStream = pendingFetch.callback.openStream();
                if (cacheStream != null) {
                    try (BufferedSink sink = Okio.buffer(Okio.sink(cacheStream))) {
                        sink.write(bytes);
                        McsLog.verboseTagged(TAG, "response write success");
                    }
                } else {
                    pendingFetch.callback.onError(new IllegalStateException("cache stream is null"));
                }
            } else {
                pendingFetch.callback.onError(new IllegalStateException("response body is null"));
            }
        } catch (IOException e) {
            McsLog.errorTaggedThrowable(TAG, e);
            pendingFetch.callback.onError(e);
        } catch (Throwable t) {
            McsLog.errorTaggedThrowable(TAG, t);
            pendingFetch.callback.onError(t);
        } finally {
            // Removed before onComplete so a callback reacting to completion can start a new fetch
            // of the same key. onComplete runs on every path, after onError when one occurred.
            synchronized (inFlight) {
                this.inFlight.remove(pendingFetch.request.getKey());
            }
            pendingFetch.callback.onComplete();
            McsLog.verboseTagged(TAG, "fetch complete");
            try {
                if (response != null) {
                    response.close();
                }
            } catch (Exception ignore) {
            }
        }
    }

    public static class PendingFetch {
        @NonNull
        PrefetchTask request;
        @NonNull
        FetchCallback callback;

        public PendingFetch(@NonNull PrefetchTask request,
                            @NonNull FetchCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        public void addCallback(FetchCallback callback) {
            this.callback = new CompositeCallback(this.callback, callback);
        }

        /**
         * Equality uses only the request; the callback is ignored.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            PendingFetch that = (PendingFetch) obj;
            return Objects.equals(request, that.request);
        }

        @Override
        public int hashCode() {
            return request.hashCode();
        }
    }
}
