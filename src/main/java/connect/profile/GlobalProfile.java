/*
 * Process-wide connection timeline kept in static volatile fields: start, success, close, idle and
 * last-heartbeat times, plus a count of short-lived sessions. Callers report events through the
 * on* methods, and each one stamps its matching time; the shared ConnectConfig counts starts and
 * yields the too-frequent delay. The idle time is set by the first start or close after a success
 * and cleared by the next success.
 */
package connect.profile;

import android.content.Context;
import android.os.SystemClock;

import com.heytap.onepush.connect.ConnectSession;

import androidx.annotation.NonNull;

import app.config6.HeartbeatConfig;
import app.context.AppContextHolder;
import app.connection.Address2;
import app.log3.Logger2;
import app.network2.NetworkInfo2;
import timing.MixTime;
import timing.TimeUtils;

public class GlobalProfile {

    public static final String TAG = "GlobalProfile";

    /**
     * Single shared frequency counter, fed by onConnectStart and damped by reduceFrequency.
     */
    public static final ConnectConfig connectConfig = new ConnectConfig();

    public static volatile MixTime lastStartProfile = MixTime.zero();
    public static volatile MixTime lastSuccessProfile = MixTime.ZERO;
    public static volatile MixTime lastCloseProfile = MixTime.ZERO;
    public static volatile MixTime idleProfile = MixTime.ZERO;

    public static volatile MixTime lastHeartbeatProfile = MixTime.ZERO;

    /**
     * Elapsed-realtime of the last applied reduction; at zero, the first call goes through once
     * uptime exceeds the decay span.
     */
    public static volatile long lastReduceTime = 0;

    public static volatile int shortLiveCount = 0;


    public static int getShortLiveCount() {
        return shortLiveCount;
    }

    public static MixTime getIdleProfile() {
        return idleProfile;
    }

    public static long getTooFrequentDelay(boolean isFakeFrequency) {
        return connectConfig.getDelay(isFakeFrequency);
    }

    public static MixTime getLastCloseProfile() {
        return lastCloseProfile;
    }

    public static MixTime getLastSuccessProfile() {
        return lastSuccessProfile;
    }

    public static MixTime getLastStartProfile() {
        return lastStartProfile;
    }

    /**
     * Any event that refreshes lastHeartbeatProfile counts, whether a success, a heartbeat reply
     * or a message, so a message 20 s ago with gapMs 30000 gives no timeout.
     */
    public static boolean isHeartbeatTimeout(long gapMs) {
        long duration = Math.abs(SystemClock.elapsedRealtime() - lastHeartbeatProfile.getElapsedRealtime());
        return duration >= gapMs;
    }

    public static float getCountEpoch() {
        return connectConfig.getCountEpoch();
    }


    public static void onConnectSuccess() {
        Logger2.debugWithTag(TAG, "onConnectSuccess");
        lastSuccessProfile = MixTime.now();
        idleProfile = MixTime.ZERO;
        lastHeartbeatProfile = MixTime.now();
    }

    public static void onConnectStart(@NonNull Address2 address) {
        Logger2.debugWithTag(TAG, "onConnectStart");
        Context context = AppContextHolder.getContext();
        address.setConnection(new NetworkInfo2(context));
        // Must run before lastStartProfile is replaced, because the counter compares the new
        // attempt against the previous start time.
        connectConfig.updateCountEpoch(lastStartProfile.getElapsedRealtime());
        lastStartProfile = MixTime.now();
        if (idleProfile.isZero()) {
            Logger2.debugWithTag(TAG, "onConnectStart update idle-timestamp now!");
            idleProfile = MixTime.now();
        }
    }

    public static void onConnectClose(ConnectSession connectSession) {
        Logger2.debugWithTag(TAG, "onConnectClose");
        if (idleProfile.isZero()) {
            Logger2.debugWithTag(TAG, "ConnectClose update idle-timestamp now!");
            idleProfile = MixTime.now();
        }
        lastCloseProfile = MixTime.now();
        updateShortLiveCount(connectSession);
    }

    public static void onHeartbeatResponse() {
        Logger2.debugWithTag(TAG, "onHeartbeatResponse");
        lastHeartbeatProfile = MixTime.now();
    }


    public static void onMessageReceived() {
        Logger2.debugWithTag(TAG, "onMessageReceived");
        lastHeartbeatProfile = MixTime.now();
    }


    public static void reduceFrequency(boolean isFakeFrequency, String tag) {
        long now = SystemClock.elapsedRealtime();
        // At most one reduction per active-decay time span, however often callers report activity.
        if (now - lastReduceTime > app.config6.ConnectConfig.getActiveDecayTimeSpan()) {
            lastReduceTime = now;
            connectConfig.reduceFrequency(isFakeFrequency, tag);
        }
    }

    // Counts consecutive sessions that lived shorter than the minimum heartbeat time.
    public static void updateShortLiveCount(ConnectSession connectSession) {
        long keepTime = connectSession.getDurationBetween(31, 33);
        // A non-positive duration leaves shortLiveCount untouched.
        if (keepTime > 0) {
            ConnectSession parentSession = connectSession.getParentSession();
            // A short session whose parent reports an aborted connection is not counted, yet a
            // long session still resets the count to zero.
            boolean isOffline = parentSession != null && parentSession.isConnectionAborted();
            if (keepTime < HeartbeatConfig.getMinHeartbeatTime()) {
                if (!isOffline) {
                    shortLiveCount += 1;
                }
            } else {
                shortLiveCount = 0;
            }
            Logger2.debugWithTag(TAG, "updateShortLiveCount, isOffline: " + isOffline + ", keepTime: " + TimeUtils.formatDuration(keepTime) + ", shortLiveCount: " + shortLiveCount);
        }
    }
}
