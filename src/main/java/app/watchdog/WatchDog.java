/*
 * Decides when the push connection should be reported as unavailable, and tells registered
 * ConnectListeners of connect, disconnect and unavailable states. Network and service events
 * schedule or cancel a single delayed ServiceCheckTask. When that task fires with the network up,
 * the connection down and no recent network change or idle event, it reports "service_broken".
 * Counted connect failures and limit, fault and empty-address events also go through
 * callServiceUnavailable. That method drops the report if the push channel is disabled or the last
 * success was recent. Thresholds come from PushConfigManager and stay cached in static fields
 * until reset.
 */
package app.watchdog;

import android.os.SystemClock;

import com.heytap.onepush.connect.ConnectClient;
import com.heytap.onepush.connect.ConnectListener;
import com.heytap.onepush.connect.LongLinkManager;
import com.heytap.onepush.connect.tools.ThreadPools;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import action.runtime.ActionTask;
import app.context.AppContextHolder;
import app.log3.Logger2;
import app.network2.NetworkUtil;
import app.network2.StatusTracker;
import app.push.channel.ChannelManager;
import app.push.channel.PushConfigManager;
import app.util.McsConstants;
import connect.profile.GlobalProfile;
import timing.TimeUtils;

public class WatchDog {

    public static final String TAG = "WatchDog";

    public static final long DEFAULT_BLOCKING_TIME = 600000L;
    public static final int DEFAULT_BLOCKING_COUNT = 20;
    public static final long KEEP_INTERVAL_MS = 10000L;

    /**
     * Holds at most one pending check. It is volatile for readers, while cancel and schedule
     * change it under the instance lock.
     */
    public volatile ServiceCheckTask awakeCheckTask;
    /**
     * Links ServiceCheckTask to this singleton. It asks ConnectClient's real connection handle for
     * the state and turns a broken verdict into callServiceUnavailable with reason
     * "service_broken".
     */
    public final ConnectionProbe connectionProbe = new ConnectionProbe() {

        @Override
        public boolean isConnected() {
            return ConnectClient.getInstance().getRealConnectionHandle().isConnected();
        }

        @Override
        public void onServiceBroken() {
            Logger2.errorWithTagPlain(TAG, "onServiceBroken");
            WatchDog.this.callServiceUnavailable("service_broken");
        }
    };
    /**
     * Copy-on-write, so each notification loop iterates a snapshot, and a listener may add or
     * remove itself during a callback without a ConcurrentModificationException.
     */
    public final List<ConnectListener> listeners = new CopyOnWriteArrayList<>();
    public int connectFailCount = 0;
    /**
     * -1 marks a value as unread. The getters load it from PushConfigManager on demand, and the
     * reset methods put -1 back.
     */
    public static volatile long cachedBlockingCount = -1L;
    public static volatile long cachedBlockingTime = -1L;

    public static WatchDog getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The contains check keeps a listener from being registered twice, so it is notified once per
     * event.
     */
    public void addListener(@NonNull ConnectListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Reports only when the time since the last successful connection is at least half the
     * blocking time. With the default 600000 ms, a success 240000 ms ago gives 480000 < 600000 and
     * is only logged. A success 360000 ms ago gives 720000, so the pending check is cancelled and
     * each listener gets onStateChanged(reason, true).
     */
    public final void callServiceUnavailable(String reason) {
        if (!ChannelManager.InstanceHolder.getInstance().isPushChannelEnabled()) {
            Logger2.debugWithTag(TAG, "ignore callServiceUnavailable when disabled.");
            return;
        }
        long lastSuccessTime = GlobalProfile.getLastSuccessProfile().getElapsedRealtime();
        long diffTime = SystemClock.elapsedRealtime() - lastSuccessTime;
        if (diffTime * 2 < getBlockingTime()) {
            Logger2.debugWithTag(TAG, "The connection was just disconnected for a while, diff time: " + TimeUtils.formatDuration(diffTime));
        } else {
            cancelAwakeCheckTask(reason);
            Logger2.errorWithTagPlain(TAG, "callServiceUnavailable reason: " + reason);
            for (ConnectListener listener : listeners) {
                listener.onStateChanged(reason, true);
            }
        }
    }

    public final synchronized void cancelAwakeCheckTask(String reason) {
        if (awakeCheckTask != null) {
            Logger2.debugWithTag(TAG, "cancelAwakeCheckTask reason: " + reason);
            ThreadPools.cancelAction(awakeCheckTask);
            awakeCheckTask = null;
        }
    }

    public static boolean isNetworkReady() {
        return isNetworkConnected();
    }

    /**
     * The equality test fires once, on the failure that reaches the threshold. With the default
     * 20, the 20th failure reports "connect_failure", and later failures do not until
     * onServiceAvailable resets the count to 0.
     */
    public void onConnectFailed() {
        ++connectFailCount;
        long threshold = getBlockingCount();
        Logger2.warnWithTag(TAG, "Current connectFailCount: " + connectFailCount + ", threshold: " + threshold);
        if (connectFailCount == threshold) {
            callServiceUnavailable("connect_failure");
        }
    }

    public void onConnectLimit() {
        callServiceUnavailable("connect_limit");
    }

    public void onEmptyAddress() {
        callServiceUnavailable("empty_address");
    }

    public void onFaultLimit() {
        callServiceUnavailable("fault_limit");
    }

    /**
     * Cancelling first makes the check start over from the full blocking time instead of keeping
     * an older deadline.
     */
    public void onNetworkAvailable() {
        cancelAwakeCheckTask("onNetworkAvailable");
        tryScheduleAwakeCheck("onNetworkAvailable");
    }

    public void onNetworkLost() {
        cancelAwakeCheckTask("onNetworkLost");
    }

    public void onServiceAvailable() {
        Logger2.errorWithTagPlain(TAG, "onServiceAvailable");
        for (ConnectListener listener : listeners) {
            listener.onConnected();
        }
        cancelAwakeCheckTask("onServiceAvailable");
        connectFailCount = 0;
    }

    /**
     * Listeners hear of the disconnect even when no check is scheduled because the network is
     * down.
     */
    public void onServiceLost() {
        Logger2.debugWithTag(TAG, "onServiceLost");
        for (ConnectListener listener : listeners) {
            listener.onDisconnected();
        }
        if (!StatusTracker.isNetworkAvailable()) {
            Logger2.debugWithTag(TAG, "Skip awakeCheckTask if network unavailable.");
            return;
        }
        tryScheduleAwakeCheck("onServiceLost");
    }

    public void onStartup() {
        cancelAwakeCheckTask("onStartup");
        if (!isNetworkConnected()) {
            Logger2.debugWithTag(TAG, "Skip awakeCheckTask if network disconnected.");
            return;
        }
        tryScheduleAwakeCheck("onStartup");
    }

    public void removeListener(@NonNull ConnectListener listener) {
        listeners.remove(listener);
    }

    public final void tryScheduleAwakeCheck(String reason) {
        if (!LongLinkManager.isNetworkAllowed()) {
            Logger2.debugWithTag(TAG, "Skip awakeCheckTask if disable with reason: " + reason);
            cancelAwakeCheckTask(reason);
            return;
        }
        scheduleAwakeCheckTask(reason);
    }

    /**
     * An existing task is left in place and keeps its own deadline. A new one is created with the
     * current blocking time as its delay only when none is pending.
     */
    public final synchronized void scheduleAwakeCheckTask(String reason) {
        if (awakeCheckTask != null) {
            Logger2.debugWithTag(TAG, "AwakeCheckTask exists, current reason: " + reason + ", remain: " + TimeUtils.formatDuration(awakeCheckTask.getRemainingTime()));
        } else {
            long blockingTime = getBlockingTime();
            Logger2.debugWithTag(TAG, "ScheduleAwakeCheckTask reason: " + reason + ", blockingTime: " + TimeUtils.formatDuration(blockingTime));
            awakeCheckTask = new ServiceCheckTask(21, blockingTime, connectionProbe);
            ThreadPools.scheduleAction(awakeCheckTask);
        }
    }

    public static boolean isNetworkConnected() {
        return NetworkUtil.hasInternetCapability(AppContextHolder.getContext());
    }

    /**
     * A config value of 0 or more is cached until resetBlockingCount. A negative one is stored,
     * but 20 is returned and the config is read again on the next call.
     */
    public static long getBlockingCount() {
        if (cachedBlockingCount < 0L) {
            cachedBlockingCount = PushConfigManager.getInstance().getLong("check_blocking_count", DEFAULT_BLOCKING_COUNT);
        }
        return cachedBlockingCount >= 0L ? cachedBlockingCount : DEFAULT_BLOCKING_COUNT;
    }

    /**
     * The config holds seconds, so 900 gives 900000 ms. The missing-value default -1 becomes
     * -1000, which fails the positive check, so the config is re-read on each call and 600000 is
     * returned. A positive value such as 30 (30000 ms) stays cached until resetBlockingTime.
     */
    public static long getBlockingTime() {
        if (cachedBlockingTime <= 0L) {
            cachedBlockingTime = PushConfigManager.getInstance().getLong("check_blocking_time", -1L) * 1000L;
        }
        // Configured values below one minute fall back to the default
        return cachedBlockingTime >= McsConstants.ONE_MINUTE_MS ? cachedBlockingTime : DEFAULT_BLOCKING_TIME;
    }

    public static void resetBlockingCount() {
        cachedBlockingCount = -1L;
    }

    public static void resetBlockingTime() {
        cachedBlockingTime = -1L;
    }

    public static class SingletonHolder {
        public static final WatchDog INSTANCE = new WatchDog();
    }

    public interface ConnectionProbe {
        boolean isConnected();

        void onServiceBroken();
    }

    public static class ServiceCheckTask extends ActionTask {

        public final ConnectionProbe probe;

        public ServiceCheckTask(int what, long delayTime, ConnectionProbe probe) {
            super(what, delayTime);
            this.probe = probe;
        }

        /**
         * Reports nothing when offline or connected. Otherwise it takes the later of the last
         * network change and the last idle event, and reports a broken service when the time since
         * then plus 10 s reaches the delay. With a 600000 ms delay, 595000 ms elapsed gives 605000
         * and reports, while 100000 ms elapsed gives 110000 and does nothing.
         */
        @Override
        public void execute() {
            if (!isNetworkReady()) {
                Logger2.debugWithTag(TAG, "ServiceCheckTask execute, offline now!");
            } else if (probe.isConnected()) {
                Logger2.debugWithTag(TAG, "ServiceCheckTask execute, connected now!");
            } else {
                long now = SystemClock.elapsedRealtime();
                long lastNetworkTime = ConnectClient.lastNetworkChangeTime.getElapsedRealtime();
                long lastLostOrIdleTime = Math.max(GlobalProfile.getIdleProfile().getElapsedRealtime(), lastNetworkTime);
                long networkKeepInterval = now - lastNetworkTime;
                long lostOrIdleKeepInterval = now - lastLostOrIdleTime;
                Logger2.errorWithTagPlain(TAG, "ServiceCheckTask execute: network-keepInterval: "
                        + TimeUtils.formatDuration(networkKeepInterval)
                        + ", lostOrIdle-keepInterval: "
                        + TimeUtils.formatDuration(lostOrIdleKeepInterval));
                if (lostOrIdleKeepInterval + KEEP_INTERVAL_MS >= delayTime) {
                    probe.onServiceBroken();
                }
            }
        }

    }

}
