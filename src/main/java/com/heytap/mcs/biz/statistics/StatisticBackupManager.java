/*
 * Keeps a capped backup of statistic events in a key-value store. add packs each event's tag, id,
 * data and current time into protobuf bytes. Callers can list the stored keys with allKeys and
 * then drain entries with removeByKey. One shared instance is created lazily.
 */
package com.heytap.mcs.biz.statistics;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;
import com.heytap.push.proto.StorageProto;
import com.google.protobuf.InvalidProtocolBufferException;

import app.log.McsLog;

public class StatisticBackupManager extends MmkvWrapper {

    private static final int MAX_VALUE_SIZE = 300;

    private static final int MAX_FILE_SIZE = 4 * 1024 * 1024;

    private static final String ID = "mmkv_com.heytap.mcs.static.backup";

    /**
     * Volatile so a thread that skips the lock never sees a partly constructed instance.
     */
    private static volatile StatisticBackupManager mInstance = null;

    private StatisticBackupManager() {
        super(ID, 2);
    }

    public static final StatisticBackupManager getInstance() {
        if (mInstance == null) {
            synchronized (StatisticBackupManager.class) {
                // Second check under the lock stops two threads that both saw null from each
                // creating an instance.
                if (mInstance == null)
                    mInstance = new StatisticBackupManager();
            }
        }

        return mInstance;
    }

    /**
     * Adds stop when either limit is reached. For example, 300 small entries under 4 MiB
     * accept no more.
     */
    private boolean checkBackupLimit() {
        return mKV.count() >= MAX_VALUE_SIZE || mKV.totalSize() >= MAX_FILE_SIZE;
    }

    public String[] allKeys() {
        return mKV.allKeys();
    }

    public void add(String logTag, String eventId, String dataString) {
        if (checkBackupLimit()) {
            if (McsLog.isLogEnabled()) {
                McsLog.d("static backup but limit");
            }
            return;
        }

        StorageProto.StatisticData.Builder data = StorageProto.StatisticData.newBuilder();
        data.setLogTag(logTag);
        data.setEventId(eventId);
        data.setData(dataString);
        data.setTime(System.currentTimeMillis());

        // The key is the event id plus the millisecond time, so "login" at 1000 becomes
        // "login1000". Two adds of the same event within one millisecond share a key, and the
        // later one overwrites the earlier.
        String key = eventId + System.currentTimeMillis();
        mKV.encode(key, data.build().toByteArray());
    }

    public StorageProto.StatisticData removeByKey(String key) {
        byte[] value = mKV.decodeBytes(key, null);

        if (value == null) {
            return null;
        }

        // The entry is deleted before parsing, so a value that fails to parse is dropped from the
        // store and null is returned.
        mKV.removeValueForKey(key);

        try {
            return StorageProto.StatisticData.parseFrom(value);
        } catch (InvalidProtocolBufferException ignore) {
            if (McsLog.isLogEnabled()) {
                McsLog.d("static backup parse fail");
            }

            return null;
        }
    }
}
