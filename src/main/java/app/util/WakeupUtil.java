/*
 * Holds one shared partial wake lock in static state, guarded by the class monitor because every
 * method is synchronized. refCount tracks outstanding acquires so the lock is let go only when the
 * last caller releases. Framework reference counting is turned off, so at the system level the
 * lock is either held or not, and all counting lives in refCount. Each acquire expects one
 * matching releaseWakeLock. Every acquire also carries a timeout, so the system drops the lock
 * when it runs out even without a release.
 */
package app.util;

import android.content.Context;
import android.os.PowerManager;

import app.log.McsLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 持有 wakelock，防止息屏时执行耗时操作的过程中系统挂起。
 * 短时轻量级操作请使用 acquireWakeLock ———— releaseWakeLock；
 * 长时间重度任务请使用 acquireAndRefreshWakeLock 续期 10s 有效期的 wakelock，任务结束后执行 releaseWakeLock
 */

public class WakeupUtil {
    public static final String TAG = "WakeupUtil";

    /**
     * Null means no lock has been made yet, or the last release cleared it; the next acquire then
     * builds a new one.
     */
    public static PowerManager.WakeLock wakeLock = null;
    public static final AtomicInteger refCount = new AtomicInteger(0);
    public static final long WAKE_LOCK_TIMEOUT = 10 * 1000L;
    /**
     * Unlike acquireWakeLockWithTimeout, a held lock is released and re-acquired, so its 10-second
     * timeout restarts from now. Each call adds one to refCount and therefore needs its own
     * release.
     */
    public static synchronized void acquireAndRefreshWakeLock(Context context) {
        if (context == null) {
            return;
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "acquireAndRefreshTimeout");
        }
        try {
            //尚未创建时，新建 wakelock
            if (wakeLock == null) {
                final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName());
                    // Turning off reference counting means a single release drops the lock however
                    // many acquires came before, so repeated refreshes do not stack at the system
                    // level.
                    wakeLock.setReferenceCounted(false);
                }
            } else {
                //如果还持有，先释放，再重新申请
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
            // If there is no PowerManager, wakeLock stays null and the count is not raised.
            if (wakeLock !=null) {
                wakeLock.acquire(WAKE_LOCK_TIMEOUT);
                refCount.incrementAndGet();
            }

            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "acquireAndRefreshTimeout: refCount=" + refCount.get());
            }

        } catch (Throwable throwable) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.warnLogTagged(TAG, "acquireAndRefreshTimeout throwable: " + throwable.getMessage());
            }
        }
    }

    public static synchronized void acquireWakeLock(Context context) {
        acquireWakeLockWithTimeout(context, WAKE_LOCK_TIMEOUT);
    }

    /**
     * A lock that is still held keeps its old timeout; one that has expired is acquired again with
     * timeOut.
     */
    public static synchronized void acquireWakeLockWithTimeout(Context context, long timeOut) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLog("WakeupUtil--acquireWakeLockL:" + wakeLock + ",timeOut:" + timeOut);
        }
        // When a lock is still held, only the count rises. The timeout is not extended.
        if (wakeLock == null) {
            try {
                final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName());
                    wakeLock.setReferenceCounted(false);
                    wakeLock.acquire(timeOut);
                }
            } catch (Throwable e) {
            }

            // The count becomes 1 even when creating or acquiring failed, so the caller's matching
            // release still brings it back to 0.
            refCount.set(1);
        } else {
            try {
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire(timeOut);
                }
            } catch (Throwable e) {
            }
            refCount.addAndGet(1);
        }
    }

    public static synchronized void releaseWakeLock() {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLog("WakeupUtil--releaseWakeLock: lockRefCount=" + refCount.get());
        }
        try {
            // Extra releases drive the count to 0 or below; resetting it to 0 keeps it from
            // staying negative for the next acquire.
            if (refCount.decrementAndGet() <= 0) {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }

                // Dropping the reference makes the next acquire build a fresh lock.
                wakeLock = null;
                refCount.set(0);
            }
        } catch (Exception e) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLog("WakeupUtil release exception :" + e.getLocalizedMessage());
            }
            // On an exception the count is forced to 0, while wakeLock keeps its current
            // reference.
            refCount.set(0);
        }
    }
}
