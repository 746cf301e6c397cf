/*
 * Asks a server which push channel id to use and stores the answer in ChannelManager. A check
 * starts either from checkChannelIfNeeded, which is throttled by a stored timestamp, or from
 * checkChannelWithCallback, which is not. Both go through requestChannelCheck, which builds the
 * URL, and doChannelRequest, which runs the HTTP call on the calling thread and blocks it until
 * the response is handled. The parsed id then goes to applyCheckedChannel or applyMcsChannel.
 * ChannelManager's storage holds the shared state: the time of the last successful check and a
 * server-supplied minimum interval.
 */
package app.push.channel;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.env.TestEnv;
import com.heytap.welsaria.constant.Env;

import compat.annotations.ConstantsHolder;
import androidx.annotation.NonNull;

import app.network.OkHttpEngine;

import app.deviceid.DeviceIdManager;

import util.functional.Consumer2;

import app.config3.ServerHosts;

import app.util3.OsUtils;

import app.network2.NetworkUtil;

import app.log3.Logger2;

import app.context.AppContextHolder;

import app.power.WakeLockHolder;

import app.push.SharedPrefs;

import tangram.cloudconfig.ChannelNotifier;

import app.register.RegisterTrack;

import connect.profile.LongHttpEventListener;

import timing.TimeUtils;

import java.util.Locale;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ChannelChecker {
    public static final String TAG = "ChannelConfig";

    /**
     * Both keys are read and written through getPrefs, that is, ChannelManager's storage.
     */
    public static final String KEY_LAST_CHECK_TIMESTAMP = "last_check_channel_timestamp";
    public static final String KEY_MIN_CHECK_INTERVAL = "min_check_channel_interval";

    /**
     * Six hours; the throttle in isCheckedTooFrequently and the lower clamp in getMinCheckInterval
     * both use it.
     */
    public static final long MIN_CHECK_INTERVAL_MS = 21600000L;
    /**
     * Twenty-four hours, used by getMinCheckInterval when no ttl has ever been stored.
     */
    public static final long DEFAULT_CHECK_INTERVAL_MS = 86400000L;

    /**
     * Applies an id that was obtained elsewhere, just as a throttled check would, without sending
     * any request.
     */
    public static void onChannelChecked(String reason, String versionName, Integer channelId) {
        applyCheckedChannel(reason, versionName, channelId);
    }

    /**
     * Applies an id that was obtained elsewhere, with the same version match and consumer call as
     * checkChannelWithCallback.
     */
    public static void onMcsChannelChecked(String versionName, Context context, Consumer2<Integer> consumer, Integer channelId) {
        applyMcsChannel(versionName, context, consumer, channelId);
    }
    /**
     * With no test pilot URL, scheme and host are built from scratch, using https only in release
     * builds. Otherwise the test URL is the starting point, and HttpUrl.get throws
     * IllegalArgumentException if it does not parse. In both cases encodedPath replaces any path
     * with the channel path, and a test URL's query is kept.
     */
    @NonNull
    public static HttpUrl.Builder buildChannelUrl() {
        String testUrl = TestEnv.pilotUrl();
        return (testUrl.isEmpty() ? new HttpUrl.Builder().scheme(Env.isRelease() ? "https" : "http").host(ServerHosts.pilotHost())
                : HttpUrl.get(testUrl).newBuilder()).encodedPath(ServerHosts.channelPath);
    }
    public static void checkChannelIfNeeded(Context context, String reason) {
        // A skipped check calls nothing, so ChannelManager keeps its current channel id.
        if (isCheckedTooFrequently(reason)) {
            return;
        }
        String appVersionName = OsUtils.getAppVersionName(context);
        // The version is read once, so the version sent to the server is the same one logged when
        // the result is applied.
        requestChannelCheck(context, appVersionName, channelId -> applyCheckedChannel(reason, appVersionName, channelId));
    }

    /**
     * Unlike checkChannelIfNeeded, this runs without the frequency check.
     */
    @ConstantsHolder
    public static void checkChannelWithCallback(Context context, String versionName, Consumer2<Integer> consumer) {

        // versionName is sent as mcs_version and is compared with the running app version before the
        // result is applied.
        requestChannelCheck(context, versionName, channelId -> applyMcsChannel(versionName, context, consumer, channelId));
    }

    public static void requestChannelCheck(Context context, String versionName, Consumer2<Integer> consumer) {
        // Without a connection only a debug line is written, and consumer is never called.
        if (NetworkUtil.isRealConnected(context)) {
            Logger2.debugWithTag(TAG, "Start check channel now! versionName: " + versionName);
            HttpUrl.Builder urlBuilder = buildChannelUrl();
            // The query carries the version, the client id from the loaded device info, and the
            // device id.
            urlBuilder.addQueryParameter("mcs_version", versionName);
            urlBuilder.addQueryParameter("client_id", DeviceIdManager.Holder
                    .getInstance().loadDeviceInfo().getClientId());
            urlBuilder.addQueryParameter("device_id", DeviceIdManager
                    .Holder.getInstance().getDeviceIdString());
            HttpUrl url = urlBuilder.build();
            // doChannelRequest runs synchronously, so this returns only after the result has been
            // applied or the failure logged.
            doChannelRequest(new Request.Builder().url(url)
                    .header("version", "v1.0.0")
                    .tag(LongHttpEventListener.class, LongHttpEventListener.create()).build(), consumer);
        } else {
            Logger2.debugWithTag(TAG, "Try check channel, but network invalidated. versionName: " + versionName);
        }
    }

    public static void doChannelRequest(final Request request, final Consumer2<Integer> consumer) {
        final Context context = AppContextHolder.getContext();
        // The wake lock covers the blocking call and is released in the finally block on every
        // path, including exceptions.
        WakeLockHolder.acquireWakeLockDefault(context, TAG);
        Call call = OkHttpEngine.OkHttpEngineHolder.obtain().newCall(request);
        try (Response response = call.execute()) {
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    String responseBody = body.string();
                    Logger2.debugWithTag(TAG, "doRequest responseBody: " + responseBody);
                    // Invalid JSON throws JSONException, which the catch below logs, and the check
                    // timestamp is then left unsaved.
                    JSONObject json = new JSONObject(responseBody);
                    // A missing code reads as -1 and takes the failure branch.
                    int code = json.optInt("code", -1);
                    if (code == 0) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            // A data object without channelId passes -1 to the consumer. The
                            // consumer runs before the ttl is handled, so if it throws, both the
                            // ttl and the timestamp are skipped.
                            consumer.accept(data
                                    .optInt("channelId", -1));
                            // ttl is given in seconds
                            long ttlMillis = data.optLong("ttl", 0L) * 1000;
                            // Example: ttl 43200 gives 43,200,000 ms. It is stored, and
                            // ChannelNotifier is told, only when it differs from the current
                            // clamped interval, so repeating the same ttl writes nothing.
                            if (ttlMillis > 0 && ttlMillis != getMinCheckInterval()) {
                                getPrefs().edit()
                                        .putLong(KEY_MIN_CHECK_INTERVAL, ttlMillis).apply();
                                ChannelNotifier.notifyChannel(context, true);
                            }
                        }
                    } else {

                        String message = json.optString("msg");
                        Logger2.errorWithTagPlain(TAG, String.format(Locale.US,
                                "Check channel failed, code: %d, data: %s, message: %s", code,
                                json.optString("data"), message));
                        // A rejection is tracked with the device id, the server message and
                        // whether the push channel is currently enabled.
                        RegisterTrack.trackDeviceStateFail(DeviceIdManager
                                .Holder.getInstance().getDeviceIdString(), message,
                                ChannelManager.InstanceHolder.getInstance().isPushChannelEnabled());
                    }
                }
                // Saved after any HTTP-success response, even with a null body or a non-zero code,
                // so those outcomes also start a new six-hour wait. HTTP errors and exceptions
                // leave the old timestamp, so the next call may retry at once.
                saveCheckTimestampNow();
            } else {
                Logger2.errorWithTagPlain(TAG, "Check channel failed, code: " + response.code());
            }
        } catch (Exception e) {
            Logger2.errorWithTagPlain(TAG, "Check channel failed, e: " + e);
        } finally {
            WakeLockHolder.releaseWakeLock();
        }
    }

    public static long getMinCheckInterval() {
        // Example: a stored 3,600,000 returns 21,600,000, and nothing stored returns 86,400,000.
        return Math.max(getPrefs().getLong(KEY_MIN_CHECK_INTERVAL, DEFAULT_CHECK_INTERVAL_MS), MIN_CHECK_INTERVAL_MS);
    }

    public static SharedPrefs getPrefs() {
        return ChannelManager.InstanceHolder.getInstance().getStorage();
    }

    public static boolean isCheckedTooFrequently(String reason) {
        // With no stored timestamp the default -1 makes elapsed roughly the current epoch time,
        // far above six hours, so the first check runs. The gate uses the fixed constant, not
        // getMinCheckInterval.
        long lastCheckTimestamp = getPrefs().getLong(KEY_LAST_CHECK_TIMESTAMP, -1L);
        long elapsed = System.currentTimeMillis() - lastCheckTimestamp;
        boolean tooFrequent = elapsed < MIN_CHECK_INTERVAL_MS;
        if (tooFrequent) {
            Logger2.debugWithTag(TAG, "Check channel too frequent now! reason: " + reason
                    + ", min remainTime: " + TimeUtils.formatDuration(MIN_CHECK_INTERVAL_MS - elapsed));
        }
        return tooFrequent;
    }

    public static void applyCheckedChannel(String reason, String versionName, Integer channelId) {
        Logger2.fatalWithTag(TAG, "Check channel reason: " + reason + ", versionName: " + versionName + ", channelId: " + channelId);
        // Stores the id as given, including -1 when the server omitted it.
        ChannelManager.InstanceHolder.getInstance().setChannelId(channelId);
    }

    public static void applyMcsChannel(String versionName, Context context, Consumer2<Integer> consumer, Integer channelId) {
        Logger2.fatalWithTag(TAG, "checkMcsChannel versionName: " + versionName + ", channelId: " + channelId);
        // ChannelManager changes only when the queried version is the running one. In every case
        // the id is still handed to consumer.
        if (TextUtils.equals(versionName, OsUtils.getAppVersionName(context))) {
            ChannelManager.InstanceHolder.getInstance().setChannelId(channelId);
        }
        consumer.accept(channelId);
    }

    public static void saveCheckTimestampNow() {
        Logger2.debugWithTag(TAG, "saveCheckChannelTimestampNow");
        getPrefs().edit().putLong(KEY_LAST_CHECK_TIMESTAMP, System.currentTimeMillis()).apply();
    }
}
