/*
 * Tracks, per package, how often a popup was shown and how often it was rejected, in a separate
 * key-value store. Each value is kept under a key made of a fixed prefix plus the name.
 * recordExpose and recordReject read, change and write their counters under the write lock, so two
 * concurrent records cannot both read the same old count. getDailyCount and getRejectCount apply
 * the same time windows the writers use: the daily count counts only if the last exposure was
 * today, and the reject count lapses 30 days after the last rejection. clearRecord removes all
 * five keys for one name.
 */
package notifypermission;

import android.text.TextUtils;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

import java.util.Calendar;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 记录弹窗的曝光与拒绝次数
 */
public class PopupRecordStore extends MmkvWrapper {
    public static final String RECORD_STORE_NAME = "mmkv_com.heytap.mcs.notifipermission.record";
    public static final String PREFIX_DAILY_COUNT = "daily_count_";
    public static final String PREFIX_ALL_COUNT = "all_count_";
    public static final String PREFIX_LAST_EXPOSE_TIME = "last_expose_time_";
    public static final String PREFIX_REJECT_COUNT = "reject_count_";
    public static final String PREFIX_LAST_REJECT_TIME = "last_reject_time_";
    /**
     * The L on the first factor makes the product long: 30 days is 2,592,000,000 ms, which is
     * above the int maximum of 2,147,483,647.
     */
    public static final long THIRTY_DAYS_MS = 30L * 24 * 60 * 60 * 1000;


    public ReadWriteLock lock = new ReentrantReadWriteLock();
    public PopupRecordStore() {
        super(RECORD_STORE_NAME, 2);
    }

    public void clearRecord(String appName) {
        if (TextUtils.isEmpty(appName)) {
            return ;
        }
        Lock uw = lock.writeLock();
        uw.lock();
        try {
            // Removes exactly the five keys built for this name; records of other names are
            // untouched.
            mKV.removeValuesForKeys(new String[]{allCountKey(appName),
                    dailyCountKey(appName),
                    lastExposeKey(appName),
                    rejectCountKey(appName),
                    lastRejectKey(appName),
            });
        } finally {
            uw.unlock();
        }
    }

    public void recordExpose(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        Lock uw = lock.writeLock();
        uw.lock();
        try {
            String dailyKey = dailyCountKey(pkgName);
            String allCountKey = allCountKey(pkgName);
            String epTimeKey = lastExposeKey(pkgName);

            int daily = mKV.getInt(dailyKey,0);
            int all = mKV.getInt(allCountKey,0);
            long lastTime = mKV.getLong(epTimeKey,0);
            // A missing timestamp (0) or one from another calendar day restarts the count, e.g. a
            // stored 3 from yesterday becomes 1 today.
            if (isSameDay(lastTime)) {
                daily ++;
            } else {
                daily = 1;
            }

            // The total is never reset by the day or 30-day windows; only clearRecord removes it.
            all ++;

            mKV.putInt(dailyKey,daily);
            mKV.putInt(allCountKey,all);
            // This timestamp, written last, is what the next isSameDay check compares against.
            mKV.putLong(epTimeKey,System.currentTimeMillis());
        }finally {
            uw.unlock();
        }
    }

    public final String allCountKey(String appName) {
        return PREFIX_ALL_COUNT + appName;
    }

    public int getAllCount(String appName) {
        if (TextUtils.isEmpty(appName)) {
            return 0;
        }
        return mKV.getInt(allCountKey(appName),0);
    }

    public int getDailyCount(String appName) {
        if (TextUtils.isEmpty(appName)) {
            return 0;
        }

        Lock ur = lock.readLock();
        ur.lock();

        try {
            long lastTime = mKV.getLong(lastExposeKey(appName),0);
            // A stale daily value stays stored until the next exposure overwrites it; this check
            // hides it by returning 0.
            if (!isSameDay(lastTime)) {
                return 0;
            }

            return mKV.getInt(dailyCountKey(appName),0);
        }finally {
            ur.unlock();
        }
    }

    public final String dailyCountKey(String appName) {
        return PREFIX_DAILY_COUNT+appName;
    }

    public final String lastExposeKey(String pkgName) {
        return PREFIX_LAST_EXPOSE_TIME + pkgName;
    }

    public final String lastRejectKey(String appName) {
        return PREFIX_LAST_REJECT_TIME+appName;
    }

    public int getRejectCount(String appName) {
        if (TextUtils.isEmpty(appName)) {
            return 0;
        }

        Lock ur = lock.readLock();
        ur.lock();

        try {
            long lastTime = mKV.getLong(lastRejectKey(appName),0);
            // A reject count older than 30 days stays stored until the next rejection resets it;
            // this read reports 0 instead.
            if (isOutdated(lastTime)) {
                return 0;
            }

            return mKV.getInt(rejectCountKey(appName),0);
        }finally {
            ur.unlock();
        }
    }

    public final String rejectCountKey(String appName) {
        return PREFIX_REJECT_COUNT + appName;
    }


    /**
     * 判断是否过期（超过30天）
     */
    public final boolean isOutdated(long timestamp) {
        // A timestamp of 0 means nothing was recorded, so it is not outdated and the count is read
        // or incremented as is.
        if (timestamp <= 0) {
            return false;
        }

        long now = System.currentTimeMillis();

        // 异常数据：未来时间
        if (now - timestamp < 0) {
            // A future timestamp, e.g. after the clock was set back, counts as outdated, so the
            // reject count reads 0 and the next rejection restarts at 1.
            return true;
        }

        // Exactly 30 days after the last rejection the record is outdated; at 29 days it still
        // counts.
        return (now - timestamp) >= THIRTY_DAYS_MS;
    }

    /**
     * 判断时间戳是否是同一天
     */
    public final boolean isSameDay(long timestamp) {
        if (timestamp <= 0) {
            return false;
        }

        // Both Calendars use the default time zone, so "same day" follows the device's local date.
        Calendar lastTime = Calendar.getInstance();
        lastTime.setTimeInMillis(timestamp);

        Calendar now = Calendar.getInstance();

        // 时间回退：视为不同天
        if (lastTime.after(now)) {
            return false;
        }

        // Year, month and day are all compared, so the same day-of-month in a different month does
        // not match.
        return lastTime.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && lastTime.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                && lastTime.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH);
    }

    public void recordReject(String appName) {
        if (TextUtils.isEmpty(appName)) {
            return ;
        }

        Lock uw = lock.writeLock();
        uw.lock();
        try {
            String rejectKey = rejectCountKey(appName);
            String lastTimeKey = lastRejectKey(appName);
            long lastTime = mKV.getLong(lastTimeKey,0);
            int rejectCount = mKV.getInt(rejectKey,0);
            // First rejection: lastTime is 0, so the count is not outdated and goes from 0 to 1; a
            // rejection 31 days after the previous one resets it to 1.
            if (isOutdated(lastTime)) {
                rejectCount = 1;
            } else {
                rejectCount ++;
            }
            mKV.putInt(rejectKey,rejectCount);
            mKV.putLong(lastTimeKey, System.currentTimeMillis());
        }finally {
            uw.unlock();
        }
    }
}
