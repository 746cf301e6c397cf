/*
 * Keeps clearing bookkeeping in a named MMKV store: one overall last clear time and, per time
 * slot, a last clear time, a clear time and a clear count. Each per-slot value lives under its
 * prefix followed by the slot number. Getters hold the read lock of one shared ReadWriteLock, and
 * setters hold its write lock. clearIfNotToday calls clearAll when TimeUtil.isToday rejects the
 * stored last clear time.
 */
package app.notification;

import app.log.McsLog;
import app.util.TimeUtil;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class NotificationClearCache extends MmkvWrapper {
    public static final String KEY_LAST_CLEAR_TIME = "last_clear_time";
    public static final String KEY_SLOT_CLEAR_NUM_PREFIX = "time_solt_clear_num_";
    public static final String KEY_SLOT_CLEAR_TIME_PREFIX = "time_solt_clear_time_";
    public static final String KEY_SLOT_LAST_CLEAR_TIME_PREFIX = "time_solt_last_clear_time_";
    public static final String MMKV_ID = "mmkv_com.heytap.mcs.notification.local.clear";
    /**
     * A write-lock holder may also take the read lock, which lets incrementSlotClearNum and
     * clearIfNotToday call the getters without deadlocking; taking the read lock first and then
     * the write lock would block.
     */
    public final ReadWriteLock lock = new ReentrantReadWriteLock();

    public NotificationClearCache() {
        super(MMKV_ID, 2);
    }

    public long getLastClearTime() {
        Lock readLock = this.lock.readLock();
        readLock.lock();
        try {
            return mKV.u(KEY_LAST_CLEAR_TIME);
        } finally {
            readLock.unlock();
        }
    }

    public void setLastClearTime(long lastClearTime) {
        Lock writeLock = this.lock.writeLock();
        writeLock.lock();
        try {
            mKV.Q(KEY_LAST_CLEAR_TIME, lastClearTime);
        } finally {
            writeLock.unlock();
        }
    }

    public long getSlotLastClearTime(int timeSlot) {
        Lock readLock = this.lock.readLock();
        readLock.lock();
        try {
            // Slot 3, for example, gives the key time_solt_last_clear_time_3.
            String key = KEY_SLOT_LAST_CLEAR_TIME_PREFIX + timeSlot;
            return mKV.u(key);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Argument order is value first, then slot.
     */
    public void setSlotLastClearTime(long lastClearTime, int timeSlot) {
        Lock writeLock = this.lock.writeLock();
        writeLock.lock();
        try {
            String key = KEY_SLOT_LAST_CLEAR_TIME_PREFIX + timeSlot;
            mKV.Q(key, lastClearTime);
        } finally {
            writeLock.unlock();
        }
    }

    public long getSlotClearTime(int timeSlot) {
        Lock readLock = this.lock.readLock();
        readLock.lock();
        try {
            String key = KEY_SLOT_CLEAR_TIME_PREFIX + timeSlot;
            return mKV.u(key);
        } finally {
            readLock.unlock();
        }
    }

    public void setSlotClearTime(long lastClearTime, int timeSlot) {
        Lock writeLock = this.lock.writeLock();
        writeLock.lock();
        try {
            String key = KEY_SLOT_CLEAR_TIME_PREFIX + timeSlot;
            mKV.Q(key, lastClearTime);
        } finally {
            writeLock.unlock();
        }
    }

    public void incrementSlotClearNum(int timeSlot) {
        Lock writeLock = this.lock.writeLock();
        writeLock.lock();
        try {
            // Read, increment and write all happen under one write lock, so two concurrent
            // increments of the same slot cannot both read the same count and lose one.
            int count = getSlotClearNum(timeSlot);
            count++;
            String key = KEY_SLOT_CLEAR_NUM_PREFIX + timeSlot;
            mKV.O(key, count);
        } finally {
            writeLock.unlock();
        }
    }

    public int getSlotClearNum(int timeSlot) {
        Lock readLock = this.lock.readLock();
        readLock.lock();
        try {
            String key = KEY_SLOT_CLEAR_NUM_PREFIX + timeSlot;
            return mKV.decodeInt(key);
        } finally {
            readLock.unlock();
        }
    }

    public void clearIfNotToday() {
        Lock writeLock = this.lock.writeLock();
        writeLock.lock();
        try {
            // Holding the write lock across the check and clearAll stops other accessors from
            // reading or writing between the day test and the clear.
            if (!TimeUtil.isToday(getLastClearTime())) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("localNotificationClear checkIsToday is false clearAll ");
                }
                clearAll();
            }
        } finally {
            writeLock.unlock();
        }
    }
}
