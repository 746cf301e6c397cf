/*
 * Shares one partial wake lock among callers through a manual counter. Each acquire increments
 * refCount and each release decrements it. The lock is created only when none is held, and
 * released once the count falls to zero or below. Every entry point is synchronized on the class,
 * so the lock field and the counter change together.
 */
package app.power;

import android.content.Context;
import android.os.PowerManager;

import java.util.concurrent.atomic.AtomicInteger;

import app.log3.Logger2;

public class WakeLockHolder {
    public static final long DEFAULT_TIMEOUT_MILLIS = 10000L;

    public static final long MAX_TIMEOUT_MILLIS = 30000L;

    public static final String TAG = "WakeLockUtil";

    public static final String WAKE_LOCK_SUFFIX = "@WelsaRia";

    public static final AtomicInteger refCount = new AtomicInteger();

    public static volatile PowerManager.WakeLock wakeLock;

    public static synchronized void acquireWakeLock(Context context, long timeoutMs, String tag) {
        Logger2.debugWithTag("WakeLockUtil", "acquireWakeLock:" + wakeLock + ", timeOut: " + timeoutMs + ", reason: " + tag +
                ", origin refCount: " + refCount.get());
        // A lock that has timed out reports not held, so a fresh one is created. The count then
        // restarts from zero before the increment below.
        if (wakeLock == null || !wakeLock.isHeld())
            try {
                PowerManager powerManager = (PowerManager) context.getSystemService("power");
                if (powerManager != null) {
                    // Level 1 is PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running while
                    // the screen may turn off.
                    wakeLock = powerManager.newWakeLock(1, context.getPackageName() + "@WelsaRia");
                    // With reference counting off, one release() frees the lock however many
                    // acquires refCount has recorded.
                    wakeLock.setReferenceCounted(false);
                    Logger2.errorWithTagPlain("WakeLockUtil", "acquireWakeLock");
                    // The timeout is capped at 30 s; for example a 60,000 ms request becomes
                    // 30,000, after which the system drops the lock even if holders remain.
                    wakeLock.acquire(Math.min(timeoutMs, MAX_TIMEOUT_MILLIS));
                    refCount.set(0);
                }
            } catch (Exception e) {
                Logger2.debugWithTag("WakeLockUtil", "acquireWakeLock e:" + e);
            }
        // The increment runs even when creation failed or the lock was already held, so every
        // acquire must be paired with one release.
        refCount.incrementAndGet();
    }

    public static synchronized void acquireWakeLockDefault(Context context, String tag) {
        acquireWakeLock(context.getApplicationContext(), DEFAULT_TIMEOUT_MILLIS, tag);
    }

    public static synchronized boolean isWakeLockHeld() {
        return (wakeLock != null && wakeLock.isHeld());
    }

    public static synchronized void releaseWakeLock() {
        Logger2.debugWithTag("WakeLockUtil", "releaseWakeLock:" + wakeLock + ", origin refCount = " + refCount.get());
        // Extra releases would drive the count negative, so it is reset to 0 and the next acquire
        // starts from a clean count.
        if (refCount.decrementAndGet() <= 0) {
            try {
                if (wakeLock != null && wakeLock.isHeld()) {
                    Logger2.errorWithTagPlain("WakeLockUtil", "releaseWakeLock");
                    wakeLock.release();
                    wakeLock = null;
                }
            } catch (Exception e) {
                Logger2.debugWithTag("WakeLockUtil", "releaseWakeLock e:" + e);
            }
            refCount.set(0);
        }
    }
}
