/*
 * Counts today's client-to-server broadcast requests in a persistent key-value store so callers
 * can check them against a configurable daily quota. recordRequest updates the count and time
 * stamp under the write lock. getRequestCount reads under the read lock and treats a stamp from an
 * earlier day as zero, so the count resets each day without a scheduled job.
 */
package app.c2s;

import app.config7.ConfigManager;
import app.log.McsLog;
import app.util.TimeUtil;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class C2sBroadcastQuota extends MmkvWrapper {
    public static final String storeName = "mmkv_com.heytap.mcs.c2s.recorder";
    public static final String requestCountKey = "c2s_broadcast_request_count";
    public static final String lastRequestTimeKey = "last_c2s_broadcast_request_time";
    /**
     * Static, and replaced by the config value each time the constructor runs, so 160 applies only
     * until then.
     */
    public static int dailyQuota = 160;
    public final ReadWriteLock lock;

    public C2sBroadcastQuota() {
        super(storeName, 2);
        this.lock = new ReentrantReadWriteLock();
        dailyQuota = ConfigManager.getInstance().getIntOrDefault(
                "key_c2s_broadcast_request_daily_quota", 160);
    }

    public static C2sBroadcastQuota getInstance() {
        return Holder.getInstance();
    }

    public final int getRequestCount() {
        Lock readLock = this.lock.readLock();
        readLock.lock();
        try {
            // An absent stamp defaults to 0, which is not today, so an empty store reports 0.
            if (!TimeUtil.isToday(getLongData(lastRequestTimeKey, 0))) {
                return 0;
            }
            return getIntData(requestCountKey, 0);
        } finally {
            readLock.unlock();
        }
    }

    public void recordRequest() {
        Lock writeLock = this.lock.writeLock();
        writeLock.lock();
        try {
            // Reading and writing both values under one write lock keeps two concurrent calls from
            // reading the same count and losing an increment.
            long longData = getLongData(lastRequestTimeKey, 0);
            int intData = getIntData(requestCountKey, 0);
            // The count restarts at 1 when the last request was not today
            int i = 1;
            if (TimeUtil.isToday(longData)) {
                i = intData + 1;
            }
            setIntData(requestCountKey, i);
            setLongData(lastRequestTimeKey, System.currentTimeMillis());
            McsLog.debug("broadcast C2S request count = " + i);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Returns true when adding size more requests would pass the quota, e.g. count 158, quota 160: size
     * = 2 gives 160 (allowed), size = 3 gives 161 (exceeded).
     */
    public boolean isQuotaExceeded(int size) {
        int requestCount = getRequestCount();
        if (McsLog.isLogEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append("isExceedBroadcastC2SQuota: quota = ").append(dailyQuota).append(", count = ");
            sb.append(requestCount).append(", size = ").append(size);
            McsLog.debug(sb.toString());
        }
        return requestCount + size > dailyQuota;
    }

    public static class Holder {
        /**
         * Built once, when Holder is first used; JVM class initialization makes this thread-safe
         * and runs the constructor's config read a single time.
         */
        public static final C2sBroadcastQuota instance = new C2sBroadcastQuota();

        public static C2sBroadcastQuota getInstance() {
            return instance;
        }
    }
}
