/*
 * Throttles a sweep over cached messages. startProcess, called after each parsed message,
 * schedules a run of every cache processor two seconds later, but at most once per interval
 * measured on the elapsed-realtime clock. The last start time is shared static state, updated
 * under the class lock. processCacheMessages and dealCacheMessages run the processors at once with
 * no throttle.
 */
package app.push.dispatch;

import android.content.Context;
import android.os.SystemClock;

import app.log3.Logger2;
import app.push.cache.BaseCacheProcessor;
import app.push.cache.NotificationCacheProcessor;
import app.push.cache.SptCacheProcessor;
import app.thread.DelayedTaskScheduler;

import java.util.concurrent.TimeUnit;

/**
 * OnePush消息缓存管理器
 * 负责处理缓存的推送消息,包括通知消息和透传消息
 */
public class WelsariaMessageCacheManager {
    public static final String TAG = "WelsariaMessageCacheManager";
    // 缓存处理间隔 3 小时 = 3 * 60 * 60 * 1000
    public static final int CACHE_INTERVAL_MS = 3 * 60 * 60 * 1000;
    // 延迟处理的秒数
    public static final int DELAY_SECONDS = 2;

    /**
     * -1 means no run yet; because elapsed realtime counts from boot, the first check passes only
     * once uptime exceeds 10,799,999 ms, just under three hours.
     */
    public static volatile long lastProcessTime = -1;

    /**
     * 消息处理器数组
     */
    public static final BaseCacheProcessor[] cacheHandlers = {
            new NotificationCacheProcessor(),
            new SptCacheProcessor()
    };

    /**
     * 获取消息处理器数组
     */
    public static BaseCacheProcessor[] getCacheHandlers() {
        // Returns the shared array itself, not a copy, so writes to its slots change what later
        // sweeps run.
        return cacheHandlers;
    }

    /**
     * 处理缓存消息
     * 遍历所有消息处理器对消息进行处理
     *
     * @param context     应用上下文
     * @param currentTime 当前时间戳
     */
    public static void dealCacheMessages(Context context, long currentTime) {
        try {
            Logger2.debugWithTag(TAG, "dealCacheMessages currentTime :" + currentTime);
            // The try wraps the whole loop, so an exception from the notification processor skips
            // the data-message processor in that sweep; null slots are skipped.
            for (BaseCacheProcessor processor : cacheHandlers) {
                if (processor != null) {
                    processor.process(context, currentTime);
                }
            }
        } catch (Exception e) {
            Logger2.warnWithCause(TAG, "dealCacheMessages", e);
        }
    }

    /**
     * 开始处理缓存消息
     * 在满足时间间隔要求时延迟触发消息处理
     *
     * @param context 应用上下文
     */
    public static synchronized void startProcess(Context context) {
        try {
            final long currentTime = SystemClock.elapsedRealtime();
            // The time is recorded before the task runs, so calls within the next interval are
            // ignored even if the scheduled sweep later fails.
            if (currentTime - lastProcessTime > CACHE_INTERVAL_MS) {
                lastProcessTime = currentTime;
                DelayedTaskScheduler.getInstance().schedule(() -> {
                    // The processors get the time captured at scheduling, not the time the task
                    // actually runs two seconds later.
                    dealCacheMessages(context, currentTime);
                }, 2L, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            Logger2.errorWithTagAndCausePlain(TAG, "startProcess", e);
        }
    }

    /**
     * 处理缓存消息
     * 直接触发消息处理
     *
     * @param context     应用上下文
     * @param currentTime 当前时间戳
     */
    public static void processCacheMessages(Context context, long currentTime) {
        // Runs the sweep right away and leaves lastProcessTime untouched, so it does not delay the
        // next throttled run.
        dealCacheMessages(context, currentTime);
    }
}
