/*
 * Keeps one persisted timestamp, the time of the last unified report, in its own key-value store
 * opened through the base class, and hands out a single lazily created shared instance.
 */
package app.event.config;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

public class EventConfig2 extends MmkvWrapper {

    public static final String FILE_NAME = "mmkv_com.heytap.mcs.device.event.config";
    public static final String KEY_LAST_UNIFIED_REPORT_TIME = "last_event_unified_report_time";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    public static volatile EventConfig2 instance;

    public EventConfig2() {
        super(FILE_NAME, 2);
    }

    public static EventConfig2 getInstance() {
        if (null == instance) {
            synchronized (EventConfig2.class) {
                if (null == instance) {
                    instance = new EventConfig2();
                }
            }
        }
        return instance;
    }

    public long getLastUnifiedReportTime() {
        return getLongData(KEY_LAST_UNIFIED_REPORT_TIME, 0L);
    }

    public void setLastUnifiedReportTime(long lastEventTime) {
        setLongData(KEY_LAST_UNIFIED_REPORT_TIME, lastEventTime);
    }
}
