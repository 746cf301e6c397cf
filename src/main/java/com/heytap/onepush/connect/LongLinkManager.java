/*
 * Decides whether the push long connection may run and schedules its restoration. The checks read
 * the shared PushConfigManager singleton and the crash and startup limiters, and restoreConnection
 * defers a caller's action until the limiters' remaining disable time has passed.
 */
package com.heytap.onepush.connect;

import app.push.channel.PushConfigManager;
import app.util2.MathUtils;
import app.log3.Logger2;
import action.runtime.ActionTask;
import androidx.annotation.NonNull;
import frequencylimit.CrashLimitHandler;
import frequencylimit.StartupLimiter;
import com.heytap.onepush.connect.tools.ThreadPools;
import timing.TimeUtils;
import app.freeze.WelsaRiaFatalHelper;

/**
 * 描    述: 管理长连接
 */
public class LongLinkManager {

    public static final String TAG = "LongLinkManager";

    /**
     * 是否开启长连
     *
     * @return true/false
     */
    public static boolean isLongLinkEnabled() {
        return PushConfigManager.getInstance().isLongLinkEnabled();
    }

    /**
     * 是否允许连接
     *
     * @return true/false
     */
    public static boolean isNetworkAllowed() {
        return PushConfigManager.getInstance().isConnectionAllowed();
    }

    /**
     * True only when both limiters and the config allow it; evaluation stops at the first refusal.
     */
    public static boolean canReconnect() {
        return CrashLimitHandler.isCrashAllowed() && StartupLimiter.isStartupAllowed() &&
                isNetworkAllowed();
    }

    public static void restoreConnection(@NonNull Runnable action) {
        // Runs before the permission check, so it happens even when restoring is refused.
        WelsaRiaFatalHelper.SingletonHolder.INSTANCE.keepAlive("service_prohibited");
        // When refused, the action is dropped without running or scheduling it.
        if (!isNetworkAllowed()) {
            Logger2.errorWithTagPlain(TAG, "Permanently Disable Connection!");
            return;
        }

        // The larger remaining disable time becomes the delay, e.g. 3000 ms crash and 0 ms startup
        // gives 3000 ms.
        long duration = MathUtils.maxOfLongs(new long[]{CrashLimitHandler
                        .getRemainingDisableMillis(),
                StartupLimiter.getRemainingDisableMillis()},
                0L);
        Logger2.errorWithTagPlain(TAG, "Connection restore remainingTime: " + TimeUtils
                .formatDuration(duration));
        // The action is wrapped in an ActionTask with that delay and handed to ThreadPools; it
        // runs from execute.
        ThreadPools.cancelActionAsync(new ActionTask(5, duration) {
            @Override
            public void execute() {
                action.run();
            }
        });
    }
}
