/*
 * Keeps each monitored package's notification click records as a JSON-encoded TreeSet in a
 * key-value store, using the package name as the key. Every read parses a new set, so changes a
 * caller makes to a returned set are not stored until it passes that set back to saveRecords.
 * Parse and serialization failures are logged and swallowed: reads then give an empty set and
 * writes leave the stored value unchanged.
 */
package com.heytap.mcs.biz.appswitch.appmonitor;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;
import com.heytap.mcs.utils.ListJsonUtils;

import com.google.gson.reflect.TypeToken;
import app.log.McsLog;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class NotificationClickRecordStore extends MmkvWrapper {
    public static final String TAG = "NotificationLaunchAppMonitorMMKVManager";
    public static final String STORE_NAME = "mmkv_com.heytap.mcs.notification.launch_app";

    /**
     * Holder whose static field creates the single store the first time it is touched; both
     * getInstance methods return that one object.
     */
    public static class InstanceHolder {
        public static final NotificationClickRecordStore INSTANCE = new NotificationClickRecordStore();

        public static NotificationClickRecordStore getInstance() {
            return INSTANCE;
        }
    }

    public NotificationClickRecordStore() {
        super(STORE_NAME, 2);
    }

    public static NotificationClickRecordStore getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Read-modify-write of the package's set: load the JSON, fall back to an empty set when there
     * is none, add, and write everything back. If a stored record already has the same click time,
     * the new one is ignored.
     */
    public void addRecord(String appPackageName, NotificationClickRecord record) {
        String stringData = getStringData(appPackageName, "");
        try {
            TreeSet<NotificationClickRecord> records = ListJsonUtils.fromJson(stringData, new TypeToken<TreeSet<NotificationClickRecord>>() {
            }.getType());
            if (records == null) {
                records = new TreeSet<>();
            }
            records.add(record);
            setStringData(appPackageName, ListJsonUtils.toJson(records));
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(TAG, e);
        }
    }

    /**
     * Never returns null: missing data, a null parse result and a parse error all yield an empty
     * TreeSet.
     */
    public Set<NotificationClickRecord> getRecords(String appPackageName) {
        String data = getStringData(appPackageName, "");
        try {
            Set<NotificationClickRecord> records = ListJsonUtils.fromJson(data, new TypeToken<TreeSet<NotificationClickRecord>>() {
            }.getType());
            return records == null ? new TreeSet<>() : records;
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(TAG, e);
            return new TreeSet<>();
        }
    }

    /**
     * Scans in click-time order and returns the first record with the given message id, or null
     * when none matches or the package has no records.
     */
    public NotificationClickRecord findRecord(String appPackageName, String messageId) {
        Set<NotificationClickRecord> records = getRecords(appPackageName);
        Iterator<NotificationClickRecord> iterator = records.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                return null;
            }
            NotificationClickRecord next = iterator.next();
            if (next.getMessageId().equals(messageId)) {
                return next;
            }
        }
    }

    /**
     * Drops the whole entry for the package, so every click record stored for it is gone.
     */
    public void removeRecords(String appPackageName) {
        remove(appPackageName);
    }

    public void saveRecords(String appPackageName, Set<NotificationClickRecord> records) {
        try {
            setStringData(appPackageName, ListJsonUtils.toJson(records));
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(TAG, e);
        }
    }
}
