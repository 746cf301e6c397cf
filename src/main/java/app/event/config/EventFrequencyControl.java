/*
 * Counts named device events per day in a key-value store, keeping a counter, a last request
 * timestamp and a last day string for each event and optional tag. Three key builders map each
 * event to its storage keys: fixed keys for known events, composed keys for any other. Counting
 * and reading the count first compare the stored day with today and drop all three values when
 * they differ, so counts restart each calendar day. A read-write lock serialises the mutating
 * paths across threads sharing the singleton.
 */
package app.event.config;

import android.text.TextUtils;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EventFrequencyControl extends MmkvWrapper {

    public static final String FILE_NAME = "mmkv_com.heytap.mcs.device.event.frequency.control.config";

    public static final String KEY_EVENT_NUMBER = "event_number";
    public static final String KEY_LAST_REQUEST_TIME = "last_request_time";
    public static final String KEY_LAST_DATA_EVENT = "last_data_event";
    /**
     * Lookups of the last day and request time take the read lock, while methods that may reset or
     * write take the write lock. The write lock is reentrant, which saveLastRequestTime relies on.
     */
    public final ReadWriteLock lock = new ReentrantReadWriteLock();

    public static volatile EventFrequencyControl instance;

    public EventFrequencyControl() {
        super(FILE_NAME, 2);
    }

    public static EventFrequencyControl getInstance() {
        if (instance == null) {
            synchronized (EventFrequencyControl.class) {
                if (instance == null) {
                    instance = new EventFrequencyControl();
                }
            }
        }
        return instance;
    }

    /**
     * The event must be non-null, since the key builders switch on it. Today's yyyy-MM-dd string,
     * formatted in the default locale, is compared with the stored day. When they differ, or no
     * day is stored yet, the counter, request time and day are removed before today's day is
     * written and the counter is incremented.
     */
    public final void countEvent(String event, String tag) {
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            long currentTimeMillis = System.currentTimeMillis();
            Date currentDate = new Date(currentTimeMillis);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String currentFormatDate = simpleDateFormat.format(currentDate);
            String lastData = mKV.y(getLastDataKey(event, tag));
            // TextUtils.equals treats a null stored day as different from today's string, so a
            // pair that has never been counted also goes through the reset.
            if (!TextUtils.equals(currentFormatDate, lastData)) {
                mKV.removeValueForKey(getEventNumberKey(event, tag));
                mKV.removeValueForKey(getLastRequestTimeKey(event, tag));
                mKV.removeValueForKey(getLastDataKey(event, tag));
            }
            mKV.U(getLastDataKey(event, tag), currentFormatDate);

            String key = getEventNumberKey(event, tag);
            int num = mKV.decodeInt(key);
            num += 1;
            mKV.O(key, num);
        } finally {
            writeLock.unlock();
        }
    }

    public void recordEvent(String event) {
        recordEvent(event, "");
    }

    /**
     * A non-empty tag is counted twice, once under its own keys and once under the untagged
     * aggregate keys, so getEventNumber(event) gives the total across tags. Only the pair as
     * passed gets its request time and day saved afterwards, so an empty tag counts and saves just
     * the aggregate.
     */
    public void recordEvent(String event, String tag) {
        if (tag != null && !tag.isEmpty()) {
            countEvent(event, tag);
            countEvent(event, "");
        } else {
            countEvent(event, "");
        }

        saveLastRequestTime(event, System.currentTimeMillis(), tag);

    }

    /**
     * Known events map to fixed keys that ignore the tag. For any other event the key is composed:
     * event "foo" with tag "" gives "foo_event_number_", and a null tag gives
     * "foo_event_number_null" through string concatenation.
     */
    public final String getEventNumberKey(String event, String tag) {
        switch (event) {
            case "charge":
                return EventKeys.CHARGING_EVENT_NUMBER;
            case "unlock":
                return EventKeys.UNLOCK_EVENT_NUMBER;
            case "badge_covert":
                return EventKeys.BADGE_COVERT_EVENT_NUMBER;
            case "landscape_pull_down":
                return EventKeys.LANDSCAPE_PULL_NOTIFICATION_BAR_EVENT_NUMBER;
            case "portrait_pull_down":
                return EventKeys.PULL_NOTIFICATION_BAR_EVENT_NUMBER;
            case "app_launch":
                if (tag == null || tag.isEmpty()) {
                    return EventKeys.APP_LAUNCH_EVENT_TOTAL_NUM;
                } else {
                    // A tagged app launch gets a key prefixed with today's yyyy-MM-dd string, so
                    // each day's count for that tag lives under a different key.
                    Date currentDate = new Date(System.currentTimeMillis());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String currentFormatDate = simpleDateFormat.format(currentDate);
                    return currentFormatDate + "_" + tag;
                }
            default:
                return event + "_" + KEY_EVENT_NUMBER + "_" + tag;
        }
    }

    public int getEventNumber(String event) {
        return getEventNumber(event, "");
    }

    /**
     * Takes the write lock rather than the read lock because it may delete stale values, using the
     * same day-change reset as countEvent before reading the counter.
     */
    public int getEventNumber(String event, String tag) {
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            long currentTimeMillis = System.currentTimeMillis();
            Date currentDate = new Date(currentTimeMillis);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String currentFormatDate = simpleDateFormat.format(currentDate);
            String lastData = mKV.y(getLastDataKey(event, tag));
            if (!TextUtils.equals(currentFormatDate, lastData)) {
                mKV.removeValueForKey(getEventNumberKey(event, tag));
                mKV.removeValueForKey(getLastRequestTimeKey(event, tag));
                mKV.removeValueForKey(getLastDataKey(event, tag));
            }
            return mKV.decodeInt(getEventNumberKey(event, tag));
        } finally {
            writeLock.unlock();
        }
    }

    public final String getLastDataKey(String event, String tag) {
        switch (event) {
            case "charge":
                return EventKeys.LAST_DATA_CHARGING_EVENT;
            case "unlock":
                return EventKeys.LAST_DATA_UNLOCK_EVENT;
            case "badge_covert":
                return EventKeys.LAST_DATA_BADGE_COVERT_EVENT;
            case "landscape_pull_down":
                return EventKeys.LAST_DATA_LANDSCAPE_PULL_NOTIFICATION_BAR_EVENT;
            case "portrait_pull_down":
                return EventKeys.LAST_DATA_PULL_NOTIFICATION_BAR_EVENT;
            case "app_launch":
                // Unlike the other builders, app_launch always appends the tag here, so an empty
                // tag produces a key ending in an underscore.
                return EventKeys.LAST_APP_LAUNCH_EVENT_TIME + "_" + tag;
            default:
                return event + "_" + KEY_LAST_DATA_EVENT + "_" + tag;
        }
    }

    public String getLastData(String event) {
        return getLastData(event, "");
    }

    public String getLastData(String event, String tag) {
        Lock readLock = lock.readLock();
        readLock.lock();
        try {
            return mKV.y(getLastDataKey(event, tag));
        } finally {
            readLock.unlock();
        }
    }

    public long getLastRequestTime(String event) {
        return getLastRequestTime(event, "");
    }

    /**
     * Reads the stored timestamp with no day check. A value from an earlier day stays visible
     * until a countEvent or getEventNumber call for the pair resets it.
     */
    public long getLastRequestTime(String event, String tag) {
        Lock readLock = lock.readLock();
        readLock.lock();
        try {
            return mKV.u(getLastRequestTimeKey(event, tag));
        } finally {
            readLock.unlock();
        }
    }

    public final String getLastRequestTimeKey(String event, String tag) {
        switch (event) {
            case "charge":
                return EventKeys.LAST_CHARGING_EVENT_TIME;
            case "unlock":
                return EventKeys.LAST_UNLOCK_EVENT_TIME;
            case "badge_covert":
                return EventKeys.LAST_REQUEST_BADGE_COVERT_TIME;
            case "landscape_pull_down":
                return EventKeys.LAST_REQUEST_LANDSCAPE_PULL_NOTIFICATION_BAR_TIME;
            case "portrait_pull_down":
                return EventKeys.LAST_REQUEST_PULL_NOTIFICATION_BAR_TIME;
            case "app_launch":
                // An untagged app launch uses its own fixed key, while a tagged one appends the
                // tag to a different constant.
                if (tag == null || tag.isEmpty()) {
                    return EventKeys.LAST_DATA_APP_LAUNCH_EVENT_TOTAL_NUM;
                } else {
                    return EventKeys.LAST_DATE_APP_LAUNCH + "_" + tag;
                }
            default:
                return event + "_" + KEY_LAST_REQUEST_TIME + "_" + tag;
        }
    }

    /**
     * Removes the counter, request time and day keys for the pair unconditionally, without the
     * date comparison used when counting.
     */
    public void clearEvent(String event, String tag) {
        Lock readLock = lock.readLock();
        readLock.lock();
        try {
            mKV.remove(getEventNumberKey(event, tag));
            mKV.remove(getLastRequestTimeKey(event, tag));
            mKV.remove(getLastDataKey(event, tag));
        } finally {
            readLock.unlock();
        }
    }

    public void saveLastDate(String event, long timestamp) {
        saveLastDate(event, timestamp, "");
    }

    /**
     * Formats the given timestamp, not the current time, as a yyyy-MM-dd day in the default
     * locale. It stores that as the pair's last day, which the next countEvent or getEventNumber
     * compares with today.
     */
    public void saveLastDate(String event, long timestamp, String tag) {
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            Date currentDate = new Date(timestamp);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String currentFormatDate = simpleDateFormat.format(currentDate);
            mKV.U(getLastDataKey(event, tag), currentFormatDate);
        } finally {
            writeLock.unlock();
        }
    }

    public void saveLastRequestTime(String event, long timestamp) {
        saveLastRequestTime(event, timestamp, "");
    }

    public void saveLastRequestTime(String event, long timestamp, String tag) {
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            mKV.Q(getLastRequestTimeKey(event, tag), timestamp);
            // saveLastDate takes the write lock again from inside this locked section. This works
            // only because the holding thread can re-acquire a reentrant write lock.
            saveLastDate(event, timestamp, tag);
        } finally {
            writeLock.unlock();
        }
    }
}
