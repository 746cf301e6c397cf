/*
 * Counts deep sleeps per calendar day in a shared MMKV file, storing the count and the time of the
 * latest record. recordDeepSleep raises the count, or restarts it at 1 on a new day.
 * getDeepSleepTimes reads the count and zeroes both keys once the day has passed. Both methods are
 * synchronized, so their read-then-write steps do not interleave on the single lazily created
 * instance.
 */
package com.heytap.mcs.taldalor.mmkv;

import java.util.Calendar;

import app.log.McsLog;

public class DeepSleepStore extends MmkvWrapper {
    public static final String MMKV_NAME = "mmkv_com.heytap.mcs.global.config";
    public static final String KEY_DEEP_SLEEP_TIMES = "deep_sleep_times";
    public static final String KEY_DEEP_SLEEP_LAST_TIME = "deep_sleep_last_time";
    public static volatile DeepSleepStore instance;

    public DeepSleepStore() {
        super(MMKV_NAME, 2);
    }

    /**
     * Uses double-checked locking. The volatile field lets the unlocked first read see a fully
     * built store, and the second check inside the lock stops two threads from each creating one.
     */
    public static final DeepSleepStore getInstance() {
        DeepSleepStore deepSleepStore = instance;
        if (deepSleepStore == null) {
            synchronized (DeepSleepStore.class) {
                deepSleepStore = instance;
                if (deepSleepStore == null) {
                    deepSleepStore = new DeepSleepStore();
                    instance = deepSleepStore;
                }
            }
        }
        return deepSleepStore;
    }

    private static boolean isSameDay(long timeMillis) {
        if (timeMillis <= 0) {
            return false;
        }
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        if (target.after(now)) {
            return false;
        }
        // Fields 1, 2 and 5 are Calendar YEAR, MONTH and DAY_OF_MONTH. A zero, negative or future
        // time never counts as today.
        return target.get(1) == now.get(1) && target.get(2) == now.get(2) && target.get(5) == now.get(5);
    }

    public synchronized void recordDeepSleep() {
        long currentTimeMillis = System.currentTimeMillis();
        // Example: if the last record was today with 3 stored, the new count is 4; if the last
        // record was yesterday, it is 1.
        int previousTimes = isSameDay(getLongData(KEY_DEEP_SLEEP_LAST_TIME, 0)) ? getIntData(KEY_DEEP_SLEEP_TIMES, 0) : 0;
        int times = previousTimes + 1;
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged("com.heytap.mcs---", "deep sleep update times:" + times);
        }
        setIntData(KEY_DEEP_SLEEP_TIMES, times);
        setLongData(KEY_DEEP_SLEEP_LAST_TIME, currentTimeMillis);
    }

    public synchronized int getDeepSleepTimes() {
        if (isSameDay(getLongData(KEY_DEEP_SLEEP_LAST_TIME, 0))) {
            int times = getIntData(KEY_DEEP_SLEEP_TIMES, 0);
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged("com.heytap.mcs---", "deep sleep times:" + times);
            }
            return times;
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged("com.heytap.mcs---", "deep sleep times reset by day");
        }
        // Both keys are zeroed, so the next recordDeepSleep starts again from 1.
        setIntData(KEY_DEEP_SLEEP_TIMES, 0);
        setLongData(KEY_DEEP_SLEEP_LAST_TIME, 0);
        return 0;
    }
}
