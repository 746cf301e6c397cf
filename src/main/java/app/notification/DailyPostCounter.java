/*
 * Counts each package's notification posts for the current day in one MMKV instance opened by
 * MMKV_ID, next to the time of the last recorded post. recordPost and getCount both pass the value
 * under KEY_LAST_POST_TIME to isToday. On a new day, recordPost wipes the store before writing the
 * package afresh, and getCount reports 0. A ReentrantReadWriteLock lets reads overlap while each
 * update, including the day reset, runs alone.
 */
package app.notification;

import android.text.TextUtils;

import com.heytap.mcs.taldalor.mmkv.MmkvStore;
import com.tencent.mmkv.MMKV;

import app.log.McsLog;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DailyPostCounter extends MmkvStore {
    public static final String MMKV_ID =
        "mmkv_com.heytap.mcs.notification.assistant.record";
    public static final String KEY_LAST_POST_TIME = "last_post_time";

    public final MMKV store;
    public ReadWriteLock lock;

    public DailyPostCounter() {
        store = MMKV.mmkvWithID(MMKV_ID, 2);
        lock = new ReentrantReadWriteLock();
    }

    @Override
    public void clearAll() {
        // Drops the in-memory cache before clearing the stored data, so neither one keeps old
        // counts.
        clearMem();
        store.clearAll();
    }

    @Override
    public void clearMem() {
        store.clearMemoryCache();
    }

    @Override
    public String[] getAllCachedKeys() {
        return new String[0];
    }


    public void recordPost(String packageName, long postTime) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        Lock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            long lastPostTime = store.v(KEY_LAST_POST_TIME, 0);
            // The default of 0, and any time from an earlier day, fails this check and takes the
            // reset branch.
            if (isToday(lastPostTime)) {
                int lastCount = store.t(packageName, 0) + 1;
                store.O(packageName, lastCount);
            } else {
                // This also removes the stored last post time, which is why that time is written
                // again after the branch.
                clearAll();

                store.O(packageName, 1);
            }

            // postTime comes from the caller, not the clock, and becomes the day marker for the
            // next call.
            store.Q(KEY_LAST_POST_TIME, postTime);
        } finally {
            writeLock.unlock();
        }
    }

    public int getCount(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }

        Lock readLock = lock.readLock();
        readLock.lock();
        try {
            long lastPostTime = store.v(KEY_LAST_POST_TIME, 0);
            // Counts from an earlier day stay stored until the next recordPost clears them, so
            // this check reports them as 0 instead.
            if (isToday(lastPostTime)) {
                return store.t(packageName, 0);
            }

            return 0;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Converts the timestamp to a date in the device's time zone. Example: timestamp 0 (nothing
     * recorded) falls around 1970, never today. A DateTimeException leaves null, which never equals today.
     */
    public final boolean isToday(long timestampMillis) {
        LocalDate nowDate = LocalDate.now();

        LocalDate dateFromTimestamp = null;
        try {
            dateFromTimestamp = Instant.ofEpochMilli(timestampMillis)
                .atZone(ZoneId.systemDefault()).toLocalDate();
        } catch (DateTimeException e) {
            McsLog.errorWithLineTag("isToday: error" + e.getMessage());
        }

        return nowDate.equals(dateFromTimestamp);
    }
}
