// Stand-in for the OPlus track (statistics) SDK, which can't be had; the names are the SDK's
// own, as its callers use them. Each app id keeps the events it is given and tells the caller's
// callback that the event was taken; a flush posts them, while net requests are enabled, as one
// JSON batch to the statistics server that TestEnv.statisticsUrl() names, and drops them once the
// server has taken them (kept for the next flush otherwise).
package com.oplus.nearx.track;

import android.app.Application;

import com.heytap.env.TestEnv;
import com.oplus.nearx.track.internal.utils.i_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TrackApi {

    /** Told whether an event was taken. */
    public interface d_2 {
        void onTrackEvent(String logTag, String eventId, boolean success);
    }

    /** The settings of one app id: its key and secret. */
    public static final class b_2 {
        public static final class a_2 {
            final String appKey;
            final String appSecret;

            public a_2(String appKey, String appSecret) {
                this.appKey = appKey;
                this.appSecret = appSecret;
            }
        }

        final a_2 builder;

        public b_2(a_2 builder) {
            this.builder = builder;
        }
    }

    /** The SDK-wide settings: region, log hook and switches. */
    public static final class c_2 {
        public static final class a_2 {
            final String region;
            public boolean c;
            public boolean e;
            public boolean g;
            i_2 hook;

            public a_2(String region) {
                this.region = region;
            }

            public a_2 v(i_2 hook) {
                this.hook = hook;
                return this;
            }
        }

        final a_2 builder;

        public c_2(a_2 builder) {
            this.builder = builder;
        }
    }

    private static final Map<Long, TrackApi> APPS = new ConcurrentHashMap<>();
    private static volatile c_2 config;
    private static volatile boolean netRequest;

    private final long appId;
    private volatile b_2 moduleConfig;
    private volatile JSONObject superProperties = new JSONObject();
    private final List<JSONObject> pending = new CopyOnWriteArrayList<>();

    private TrackApi(long appId) {
        this.appId = appId;
    }

    public static TrackApi x(long appId) {
        return APPS.computeIfAbsent(appId, TrackApi::new);
    }

    /** Enables or disables the network requests of every app id. */
    public static void m(boolean enable) {
        netRequest = enable;
    }

    public static void X(Application application, c_2 globalConfig) {
        config = globalConfig;
    }

    public static boolean Y(Application application, c_2 globalConfig) {
        config = globalConfig;
        return true;
    }

    public void K(b_2 config) {
        this.moduleConfig = config;
    }

    public void Q(JSONObject properties) {
        this.superProperties = properties;
    }

    public void e0(String logTag, String eventId, JSONObject properties, d_2 callback) {
        callback.onTrackEvent(logTag, eventId, take(logTag, eventId, properties));
    }

    public void a0(String logTag, String eventId, d_2 callback) {
        callback.onTrackEvent(logTag, eventId, take(logTag, eventId, null));
    }

    public void b0(String categoryId, String eventId, Map<String, Object> properties) {
        take(categoryId, eventId, properties == null ? null : new JSONObject(properties));
    }

    /** Flushes the events kept so far. */
    public void n() {
        String url = TestEnv.statisticsUrl();
        List<JSONObject> batch = new ArrayList<>(pending);
        if (!netRequest || batch.isEmpty() || url.isEmpty()) {
            return;
        }
        try {
            byte[] body = new JSONObject().put("appId", appId).put("appKey", moduleConfig.builder.appKey)
                    .put("events", new JSONArray(batch)).toString().getBytes(StandardCharsets.UTF_8);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                pending.removeAll(batch);
            }
            connection.disconnect();
        } catch (IOException | JSONException e) {
            // kept for the next flush
        }
    }

    private boolean take(String logTag, String eventId, JSONObject properties) {
        if (moduleConfig == null) {
            return false;
        }
        try {
            pending.add(new JSONObject().put("appId", appId).put("logTag", logTag).put("eventId", eventId)
                    .put("properties", properties).put("superProperties", superProperties));
            return true;
        } catch (org.json.JSONException e) {
            return false;
        }
    }
}
