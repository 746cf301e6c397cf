/*
 * Asks a server whether push is allowed for an app version, and blacklists the current version
 * through PushConfigManager when the answer is no. checkDeviceEnabled is throttled to one check
 * per thirty minutes after a successful response, using a timestamp kept in its own lazily opened
 * storage file. checkDeviceEnabledWithCallback skips that throttle and also passes the answer to
 * the caller's consumer. Both go through requestDeviceCheck, which stops early if the version is
 * already blacklisted or the network is down. They then reach doDeviceRequest, which runs the HTTP
 * call synchronously on the calling thread.
 */
package app.push.channel;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.env.TestEnv;
import com.heytap.welsaria.constant.Env;

import compat.annotations.ConstantsHolder;
import androidx.annotation.NonNull;

import app.network.OkHttpEngine;

import util.functional.Consumer2;

import app.util3.OsUtils;

import app.network2.NetworkUtil;

import app.log3.Logger2;

import app.context.AppContextHolder;

import app.power.WakeLockHolder;

import app.push.SharedPrefs;

import app.config3.ServerHosts;

import connect.profile.LongHttpEventListener;

import java.util.Locale;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class DeviceChecker {

    public static final String TAG = "DeviceChecker";
    public static final String PREFS_FILE_NAME = "welsaria_mmkv_device.ini";

    public static final String KEY_LAST_CHECK_MCS_TIMESTAMP = "last_check_mcs_timestamp";

    /**
     * Thirty minutes between checks that got an HTTP-success response.
     */
    public static final long MIN_CHECK_INTERVAL_MS = 1800000L;

    /**
     * Opened on the first getPrefs call and reused after that.
     */
    public static SharedPrefs prefs;

    /**
     * Applies an answer obtained elsewhere, as a throttled check would, without sending any
     * request.
     */
    public static void onDeviceCheckedWithReason(String versionName, String reason, Boolean enabled) {
        applyDeviceCheckResult(versionName, reason, enabled);
    }

    /**
     * Applies an answer obtained elsewhere, with the version match and the consumer call of the
     * callback path.
     */
    public static void onDeviceCheckedWithCallback(String versionName, Context context, Consumer2<Boolean> consumer, Boolean enabled) {
        applyDeviceCheckResultWithCallback(versionName, context, consumer, enabled);
    }

    /**
     * Built the same way as the channel URL: https only in release builds, or the test pilot URL
     * if one is set. Only the path differs.
     */
    @NonNull
    public static HttpUrl.Builder buildCheckUrl() {
        String testUrl = TestEnv.pilotUrl();
        return (testUrl.isEmpty() ? new HttpUrl.Builder().scheme(Env.isRelease() ? "https" : "http").host(ServerHosts.pilotHost())
                : HttpUrl.get(testUrl).newBuilder()).encodedPath(ServerHosts.checkPath);
    }

    public static void checkDeviceEnabled(Context context, String reason) {
        // A skipped check only logs, and no blacklist change happens.
        if (isCheckedTooFrequently(context)) {
            Logger2.debugWithTag(TAG, "checkDeviceEnabled too frequent now! reason: " + reason);
        } else {
            final String appVersionName = OsUtils.getAppVersionName(context);
            requestDeviceCheck(context, appVersionName, enabled -> applyDeviceCheckResult(appVersionName, reason, enabled));
        }
    }

    /**
     * No frequency check runs here. If versionName is not the running version, a negative answer
     * reaches consumer without blacklisting anything.
     */
    @ConstantsHolder
    public static void checkDeviceEnabledWithCallback(Context context, final String versionName, final Consumer2<Boolean> consumer) {
        requestDeviceCheck(context, versionName, enabled -> applyDeviceCheckResultWithCallback(versionName, context, consumer, enabled));
    }

    public static void requestDeviceCheck(Context context, final String versionName, Consumer2<Boolean> consumer) {
        // Once the version is blacklisted, no request is made and neither the applier nor the
        // consumer runs.
        if (PushConfigManager.getInstance().isBlacklisted()) {
            Logger2.debugWithTag(TAG, "Current version blacklisted already! versionName: " + versionName);
            return;
        }
        if (NetworkUtil.isRealConnected(context)) {
            Logger2.debugWithTag(TAG, "Start checkDeviceEnabled now! versionName: " + versionName);
            HttpUrl.Builder builder = buildCheckUrl();
            builder.addQueryParameter("mcs_version", versionName);
            HttpUrl url = builder.build();
            // Unlike the channel check, only mcs_version is sent, with no client or device id.
            doDeviceRequest(new Request.Builder().url(url).header("version", "v1.0.0").tag(LongHttpEventListener.class, LongHttpEventListener.create()).build(), consumer);
            return;
        }
        // Consumer is not called when the network is down.
        Logger2.errorWithTagPlain(TAG, "Try checkDeviceEnabled, but network invalidated.");
    }

    public static void doDeviceRequest(final Request request, final Consumer2<Boolean> consumer) {
        final Context context = AppContextHolder.getContext();
        WakeLockHolder.acquireWakeLockDefault(context, TAG);
        Call call = OkHttpEngine.OkHttpEngineHolder.obtain().newCall(request);
        try (Response response = call.execute()) {
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    String responseBody = body.string();
                    Logger2.debugWithTag(TAG, "doRequest responseBody: " + responseBody);
                    JSONObject json = new JSONObject(responseBody);
                    int code = json.optInt("code", -1);
                    // Only code 0 and code 400401 produce an answer. Any other code, including -1
                    // when the code is missing, is logged and the consumer is not called.
                    if (code == 0) {
                        consumer.accept(true);
                    } else if (code == 400401) {
                        consumer.accept(false);
                    } else {
                        Logger2.errorWithTagPlain(TAG, String.format(Locale.US, "Check mcs enabled failed, code: %d, message: %s", Integer.valueOf(code), json.optString("msg")));
                    }
                }
                // Saved after any HTTP-success response, whatever the code, so an unrecognized
                // code still starts the thirty-minute wait.
                saveCheckTimestampNow(context);
            } else {
                Logger2.errorWithTagPlain(TAG, "Check mcs enabled failed, code: " + response.code());
            }
        } catch (Exception e2) {
            Logger2.errorWithTagPlain(TAG, "Check mcs enabled failed, e: " + e2);
        } finally {
            WakeLockHolder.releaseWakeLock();
        }
    }

    public static SharedPrefs getPrefs(Context context) {
        if (prefs == null) {
            // The context is used only on the first call. Later calls return the cached instance.
            prefs = SharedPrefs.openMmkv(context, PREFS_FILE_NAME, 2);
        }
        return prefs;
    }

    public static boolean isCheckedTooFrequently(Context context) {
        // The default of -1 makes the difference huge, so the first check is never blocked.
        return System.currentTimeMillis() - getPrefs(context).getLong(KEY_LAST_CHECK_MCS_TIMESTAMP, -1L) < MIN_CHECK_INTERVAL_MS;
    }

    public static void applyDeviceCheckResult(String versionName, String reason, Boolean enabled) {
        Logger2.fatalWithTag(TAG, "checkDeviceEnabled versionName: " + versionName + ", reason: " + reason + ", enabled: " + enabled);
        // A true answer changes nothing, and a false one blacklists the current version.
        if (enabled.booleanValue()) {
            return;
        }
        PushConfigManager.getInstance().blacklistCurrentVersion();
    }

    public static void applyDeviceCheckResultWithCallback(String versionName, Context context, Consumer2<Boolean> consumer, Boolean enabled) {
        Logger2.fatalWithTag(TAG, "checkDeviceEnabled versionName: " + versionName + ", enabled: " + enabled);
        String appVersionName = OsUtils.getAppVersionName(context);
        // Blacklists only when the answer is false and the queried version is the running one.
        if (!enabled.booleanValue() && TextUtils.equals(versionName, appVersionName)) {
            PushConfigManager.getInstance().blacklistCurrentVersion();
        }
        // Consumer receives the answer whether or not anything was blacklisted.
        consumer.accept(enabled);
    }

    public static void saveCheckTimestampNow(Context context) {
        getPrefs(context).edit().putLong(KEY_LAST_CHECK_MCS_TIMESTAMP, System.currentTimeMillis()).apply();
    }
}
