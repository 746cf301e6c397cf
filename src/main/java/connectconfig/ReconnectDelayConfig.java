/*
 * Picks how long to wait before the next reconnect attempt. getReconnectDelay records device and
 * connection state on the session, then walks an ordered chain of cases: no internet, start
 * reason, network change or redirection, blacklist or wrong channel, activation or validated
 * network, unverified network, and finally a dynamic interval summing the configured delay with
 * PowerDelayConfig, RouteDelayConfig and ShortLiveDelayConfig. The first matching case returns, so
 * reordering checks changes which delay wins. Random windows come from ConfigCache through
 * getConfigDelay, and the check intervals add up to 10 s of random jitter to configured bases.
 */
package connectconfig;

import android.content.Context;
import android.os.SystemClock;

import app.context.AppContextHolder;
import com.heytap.onepush.config.connect.ConfigCache;
import com.heytap.onepush.connect.ConnectSession;
import com.heytap.onepush.connect.RouteSelector2;
import com.heytap.onepush.connect.track.ConnectionSnapshot;
import androidx.annotation.NonNull;
import app.config6.ConnectConfig;
import frequencylimit.FrequencyLimiter;
import app.log3.Logger2;
import app.network2.NetworkUtil;
import app.power.PowerState;
import connect.profile.GlobalProfile;
import timing.TimeUtils;
import app.util2.MathUtils;

/**
 * 重连延迟配置类
 * 负责计算和管理各种重连延迟时间
 */
public class ReconnectDelayConfig {
    public static final String TAG = "ConnectConfig";

    /**
     * 0延迟
     */
    public static final long ZERO_DELAY = 0L;
    
    /**
     * 最小配置延迟时间（200ms）
     * 用于限制配置延迟的最小值
     */
    public static final long MIN_CONFIG_DELAY = 200L;
    /**
     * Window defaults in milliseconds, passed to getConfigDelay as fallbacks when the cached value
     * is missing or below MIN_CONFIG_DELAY.
     */
    public static final long ACTIVE_SHORT_WINDOW_DEFAULT = 1000L;      // Active state short window default
    public static final long ACTIVE_INSTANT_WINDOW_DEFAULT = 600L;     // Active state instant window default
    public static final long INACTIVE_INSTANT_WINDOW_DEFAULT = 1000L; 
    
    public static final long DEFAULT_CHECK_DELAY = 1000L;
    public static final long ACTIVE_NORMAL_WINDOW_DEFAULT = 1500L;
    public static final long INACTIVE_SHORT_WINDOW_DEFAULT = 1500L; 
    public static final long INACTIVE_NORMAL_WINDOW_DEFAULT = 2000L;
    /**
     * Upper bound of the random jitter added to every check interval and to
     * getRandomNetworkCheckDelay.
     */
    public static final long RANDOM_CHECK_EXTRA_DELAY = 10000L;

    /**
     * Passed to routeSelector.reduceFailCount: 5 after a network change or redirection, 3 after
     * activation or a validated network.
     */
    public static final int FAIL_THRESHOLD_LOW = 5;
    public static final int FAIL_THRESHOLD_HIGH = 3;

    public static long getReconnectDelay(@NonNull RouteSelector2 routeSelector, @NonNull ConnectSession connectSession) {
        // The snapshot built below is attached to the session before any early return, so every
        // path leaves a tracked state behind.
        Context context = AppContextHolder.getContext();
        // 设备是否处于交互状态
        boolean interactive = PowerState.isInteractiveMode(context);
        // Both intervals take Math.abs of the difference, so a stored stamp later than now still
        // gives a non-negative gap.
        long elapsedRealtime = getElapsedRealtime();
        //距最后一次用户活跃的时间间隔
        long activeInterval = Math.abs(elapsedRealtime - PowerState.lastActiveTime);
        //连接失败次数
        int connectFailCount = routeSelector.getFailCount();
        //距开始连接的时间间隔
        long startInterval = Math.abs(elapsedRealtime - GlobalProfile.getLastStartProfile().getElapsedRealtime());
        //获取到连接相关参数
        connect.profile.ConnectConfig connectConfig = GlobalProfile.connectConfig;
        //新建跟踪状态
        ConnectionSnapshot connectionSnapshot = new ConnectionSnapshot();
        //是否处于interactive状态
        connectionSnapshot.active = interactive;
        //连接的开始时间
        connectionSnapshot.startTime = startInterval;
        //激活状态的时间
        connectionSnapshot.activeTime = activeInterval;
        //连接失败的次数
        connectionSnapshot.count = connectFailCount;
        //连接频率限制控制的计数
        connectionSnapshot.frequency = connectConfig.getCountEpoch();
        //电池电量
        connectionSnapshot.battery = PowerState.getBatteryPercentage(context);
        //power mode 模式
        connectionSnapshot.offset = PowerState.getPowerMode(context);
        //更新连接跟踪状态
        connectSession.setTrackState(connectionSnapshot);

        // 无网络时，按离线检测间隔延迟
        if (!NetworkUtil.hasInternetCapability(context)) {
            // Offline: configured interval, times 1.5 when not interactive, plus 0–10 s jitter; no
            // later case is examined.
            return getOfflineCheckInterval(interactive);
        }
        
        // This instant-window draw is returned only by the start-reason and network-change cases;
        // later cases draw their own windows.
        long randomTime;
        //判断设备是否在interactive状态，设置不同的延迟时间
        if (interactive) {
            //交互状态的延迟时间
            randomTime = MathUtils.randomLongBetween(ZERO_DELAY, getActiveInstantRandomWindow());
        } else {
            //非交互状态的延迟时间
            randomTime = MathUtils.randomLongBetween(ZERO_DELAY, getInactiveInstantRandomWindow());
        }
        
        //如果是通过start原因触发的连接，直接返回计算的延迟时间
        if (connectSession.isStartReason()) {
            Logger2.debugWithTag(TAG, "Reconnect reason: " + connectSession.getConnectId() + ", randomTime: " + randomTime);
            return randomTime;
        }

        //如果是网络变更，网络重定向，减少尝试频率
        if (connectSession.isNetworkChanged() || connectSession.isRedirection()) {
            // Both adjustments run before returning, so later calls see the updated frequency and
            // fail-count state.
            GlobalProfile.reduceFrequency(interactive, connectSession.getConnectId());
            routeSelector.reduceFailCount(connectSession.getConnectId(), FAIL_THRESHOLD_LOW);
            Logger2.debugWithTag(TAG, "Reconnect reason: " + connectSession.getConnectId() + ": randomTime: " + randomTime);
            return randomTime;
        }

        //如果这次连接是黑名单/错误的链接，则返回最大连接空闲间隔
        if (connectSession.isBlacklisted() || connectSession.isWrongChannel()) {
            Logger2.debugWithTag(TAG, "Reconnect reason: " + connectSession.getConnectId());
            long maxConnectIdleInterval = ConnectConfig.getMaxConnectIdleInterval();
            // Blacklisted or wrong-channel sessions wait the full maximum idle interval, with no
            // jitter.
            return maxConnectIdleInterval;
        }

        final long maxConnectIdleInterval = ConnectConfig.getMaxConnectIdleInterval();
        //连接间隔是否超出最大空闲时间
        final boolean outConnectRange = startInterval > maxConnectIdleInterval;
        // Recently active requires both a fail count within the active threshold and PowerState
        // reporting activity within the configured max device-active interval; this flag lets the
        // short paths below skip the remaining-delay math.
        final boolean isRecentlyActive = connectFailCount <= ConnectConfig.getActiveFailCountThreshold() &&
                PowerState.isRecentlyActive(interactive, ConnectConfig.getMaxDeviceActiveInterval());
        Logger2.debugWithTag(TAG, "Reconnect reason: " + connectSession.getConnectId() + ", Calc startInterval: "
                + TimeUtils.formatDuration(startInterval)
                + (interactive ? ", activeInterval: " + TimeUtils.formatDuration(activeInterval) : "")
                + ", connectFailCount: " + connectFailCount
                + ", isActiveState: " + isRecentlyActive);

        //如果是下发的push上来的，或者网络已经校验通过，则可以直接拉起连接
        boolean canEstablishConnect = connectSession.isActivation() || connectSession.isNetworkValidated();
        if (canEstablishConnect) {
            GlobalProfile.reduceFrequency(interactive, connectSession.getConnectId());
            routeSelector.reduceFailCount(connectSession.getConnectId(), FAIL_THRESHOLD_HIGH);
            // Re-reads the count epoch after reduceFrequency has run, replacing the value recorded
            // when the snapshot was built.
            connectionSnapshot.frequency = connectConfig.getCountEpoch();
            long shortWindow;
            if (interactive) {
                shortWindow = MathUtils.randomLongBetween(0L, getActiveShortRandomWindow());
            } else {
                shortWindow = MathUtils.randomLongBetween(0L, getInactiveShortRandomWindow());
            }
            if(outConnectRange || isRecentlyActive) {
                return shortWindow;
            }
            // Otherwise waits out the rest of the configured delay since the last start. Example:
            // getDelay 30000 ms, startInterval 10000 ms, shortWindow 700 ms gives max(700, 20000)
            // = 20000 ms; once startInterval passes 29300 ms the short window wins.
            return Math.max(shortWindow, connectConfig.getDelay(interactive) - startInterval);
        }

        //判断网络是否真实连接上，如果未连接上，可以再延迟校验
        if (!isRecentlyActive && !(connectionSnapshot.visible = NetworkUtil.isRealConnected(context))) {
            // Because && stops early, visible is assigned and the real-connection probe runs only
            // when not recently active. Here the network is unverified: configured interval, times
            // 1.2 when not interactive, plus 0–10 s jitter.
            return getNetworkInvalidatedCheckInterval(interactive);
        }

        // 连接配置的延迟时间
        final long delay = connectConfig.getDelay(interactive);
        long defaultDelay = 0;
        //判断是否在interactive状态，分别计算默认的延迟值
        if (interactive) {
            // defaultDelay is both the early result for out-of-range or recently active cases and
            // the lower bound of the dynamic interval.
            defaultDelay = MathUtils.randomLongBetween(ZERO_DELAY, getActiveNormalRandomWindow());
        } else {
            defaultDelay = MathUtils.randomLongBetween(0L, getInactiveNormalRandomWindow());
        }

        //如果大于了最大空闲连接时间，或者是活跃状态，直接返回默认延迟
        if(outConnectRange || isRecentlyActive) {
            return defaultDelay;
        }
        //结合电池电量、连接失败情况、路由失败情况来计算动态延迟
        long tempInterval = delay + PowerDelayConfig.getPowerDelay(routeSelector, interactive)
                + RouteDelayConfig.getRouteDelay(routeSelector, interactive) - startInterval;
        long maxIdleInterval = ConnectConfig.getMaxConnectIdleInterval();
        // Example: delay 60000, power 4000, route 2000, startInterval 20000 gives 46000 ms, then
        // bounded below by defaultDelay and above by the max idle interval.
        tempInterval = MathUtils.clampLong(tempInterval, defaultDelay, maxIdleInterval);
        Logger2.debugWithTag(TAG, "Reconnect reason: "+ connectSession.getConnectId() + ", temp interval: " + TimeUtils.formatDuration(tempInterval));
        // The short-live delay is added after the first bound and the sum is bounded again to
        // 0..maxIdleInterval; with 46000, short-live 3000 and a 300000 max, 49000 ms is returned.
        return MathUtils.clampLong(ShortLiveDelayConfig.getShortLiveDelay(interactive) + tempInterval, 0L, maxIdleInterval);
    }

    /**
     * 获取配置延迟时间
     * <p>
     * 该方法用于从配置缓存中获取指定的配置值，如果配置值小于最小配置延迟时间，则返回默认值
     * 
     * @param key 配置键，用于获取配置值
     * @param defaultValue 默认值，当配置值小于最小配置延迟时间或无法获取配置值时使用
     * @return 配置延迟时间（毫秒），如果配置值小于最小配置延迟时间，则返回默认值
     */
    public static long getConfigDelay(String key, long defaultValue) {
        //从配置缓存中获取 delay 值
        long configValue = ConfigCache.InstanceHolder.getInstance().getValueOrDefault(key, defaultValue);
        //如果 delay 值小于 MIN_CONFIG_DELAY，则返回默认值
        return configValue < MIN_CONFIG_DELAY ? defaultValue : configValue;
    }

    /**
     * Upper bound of randomTime in getReconnectDelay while interactive; a cached value under 200
     * ms falls back to 600 ms.
     */
    public static long getActiveInstantRandomWindow() {
        return getConfigDelay("active_instant_random_window", ACTIVE_INSTANT_WINDOW_DEFAULT);
    }

    public static long getActiveNormalRandomWindow() {
        return getConfigDelay("active_normal_random_window", ACTIVE_NORMAL_WINDOW_DEFAULT);
    }

    /**
     * Upper bound of the short window used for activation or validated-network sessions while
     * interactive.
     */
    public static long getActiveShortRandomWindow() {
        return getConfigDelay("active_short_random_window", ACTIVE_SHORT_WINDOW_DEFAULT);
    }

    /**
     * Reads interactive mode from the application context at call time and delegates, so the 1.2
     * factor follows the current state.
     */
    public static long getDefaultEmptyAddressCheckInterval() {
        //是否处于交互状态
        boolean interactive = PowerState.isInteractiveMode(AppContextHolder.getContext());
        return getEmptyAddressCheckInterval(interactive);
    }

    public static long getEmptyAddressCheckInterval(boolean isActiveState) {
        // Example: base 60000 ms while not interactive gives 72000 ms, plus 0–10000 ms jitter.
        final float factor = isActiveState ? 1.0f : 1.2f;
        long res = (long) (ConnectConfig.getEmptyAddressCheckInterval() * factor);
        Logger2.debugWithTag(TAG, "Empty address check interval: " + TimeUtils.formatDuration(res));
        return MathUtils.randomLongBetween(0L, RANDOM_CHECK_EXTRA_DELAY) + res;
    }

    public static long getNetworkInvalidatedCheckInterval(boolean isActiveState) {
        final float factor = isActiveState ? 1.0f : 1.2f;
        long res = (long) (ConnectConfig.getNetworkInvalidatedCheckInterval() * factor);
        Logger2.debugWithTag(TAG, "Network invalidated check interval: " + TimeUtils.formatDuration(res));
        return MathUtils.randomLongBetween(0L, RANDOM_CHECK_EXTRA_DELAY) + res;
    }

    public static long getDefaultOfflineCheckInterval() {
        boolean interactive = PowerState.isInteractiveMode(AppContextHolder.getContext());
        return getOfflineCheckInterval(interactive);
    }

    public static long getOfflineCheckInterval(boolean isActiveState) {
        // Largest factor of the three check intervals: a 30000 ms base becomes 45000 ms when not
        // interactive.
        final float factor = isActiveState ? 1.0f : 1.5f;
        long res = (long) (ConnectConfig.getOfflineCheckInterval() * factor);
        Logger2.debugWithTag(TAG, "Offline check interval: " + TimeUtils.formatDuration(res));
        return MathUtils.randomLongBetween(0L, RANDOM_CHECK_EXTRA_DELAY) + res;
    }

    /**
     * Inactive counterparts of the window getters above, with larger defaults of 1000, 2000 and
     * 1500 ms.
     */
    public static long getInactiveInstantRandomWindow() {
        return getConfigDelay("inactive_instant_random_window", INACTIVE_INSTANT_WINDOW_DEFAULT);
    }

    public static long getInactiveNormalRandomWindow() {
        return getConfigDelay("inactive_normal_random_window", INACTIVE_NORMAL_WINDOW_DEFAULT);
    }

    public static long getInactiveShortRandomWindow() {
        return getConfigDelay("inactive_short_random_window", INACTIVE_SHORT_WINDOW_DEFAULT);
    }

    /**
     * Frequency limiter's default disable period plus 0–10 s jitter, so repeated checks do not
     * line up.
     */
    public static long getRandomNetworkCheckDelay() {
        return FrequencyLimiter.getDefaultDisableMillis() + MathUtils.randomLongBetween(0L, RANDOM_CHECK_EXTRA_DELAY);
    }

    /**
     * Milliseconds since boot, including time spent asleep; unaffected by wall-clock changes.
     */
    public static long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
