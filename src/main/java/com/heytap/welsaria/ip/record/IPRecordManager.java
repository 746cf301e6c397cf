/*
 * Keeps per-network connection records in memory, keyed by NetworkInfo2.id, and mirrors them to a
 * JSON cache file through Gson. Reads go through getValidRecordList, which loads the file into the
 * map once per instance and returns a list only when it reports itself valid. updateRecord filters
 * out unusable items and aborted connections, then updates or creates the list under the instance
 * lock. It then calls syncHistory, which writes at most once per SYNC_INTERVAL unless a success or
 * a clear forces the write.
 */
package com.heytap.welsaria.ip.record;

import android.util.ArrayMap;

import app.context.AppContextHolder;
import app.log3.Logger2;
import app.network2.NetworkInfo2;
import app.util2.ParseUtils;

import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;

import cache.CacheFile;

import com.google.gson.Gson;
import com.heytap.onepush.connect.ConnectResult;
import com.heytap.welsaria.ip.model.IPItem;
import com.heytap.welsaria.ip.model.IPRecord;
import com.heytap.welsaria.ip.model.IPRecordList;


import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.gson.reflect.TypeToken;

public class IPRecordManager {
    public static final String TAG = "IPRecordManager";
    /**
     * Minimum gap in milliseconds between unforced writes; after a write at 100000 ms, a call at
     * 110000 ms is skipped and a call at 115000 ms writes.
     */
    public static final long SYNC_INTERVAL = 15 * 1000L;
    public static final Gson gson = new Gson();

    /** 上次同步记录到文件的时间 */
    public volatile long lastTimeSyncIPBaseInfo = 0;
    /**
     * A ConcurrentHashMap lets getRecordsPrint and syncHistory copy or serialize the map without
     * holding the instance lock.
     */
    public final ConcurrentHashMap<String, IPRecordList> records = new ConcurrentHashMap<>();
    /**
     * Whichever caller first wins compareAndSet sets this, and nothing here resets it, so after
     * clearRecords getValidRecordList does not load the file again.
     */
    public final AtomicBoolean isLoadFromHistoryDone = new AtomicBoolean(false);
    public Type mapType = new TypeToken<Map<String, IPRecordList>>(){}.getType();
    public final CacheFile cacheFile;

    public static class InstanceHolder {
        public static final IPRecordManager INSTANCE = new IPRecordManager();

        public static IPRecordManager getInstance() {
            return INSTANCE;
        }
    }

    public static IPRecordManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public IPRecordManager() {
        cacheFile = CacheFile.open(AppContextHolder.getContext(), "welsaria", "ip_records.ini");
    }

    public void clearRecords() {
        Logger2.debugWithTag(TAG, "deleteRecords now!");
        this.records.clear();
        // Forces an immediate write of the now empty map, so the cache file matches memory despite
        // the throttle.
        syncHistory(true);
    }


    public final synchronized @Nullable IPRecordList getValidRecordList(NetworkInfo2 networkInfo) {
        final String networkId = networkInfo.id;

        // A stored list that is null or no longer valid falls through to the history load instead
        // of being returned.
        if (records.containsKey(networkId)) {
            IPRecordList ipRecordList = records.get(networkId);
            if (ipRecordList == null || !ipRecordList.isValid()) {
                // 记录无效，重新读取
            } else {
                return ipRecordList;
            }
        }

        // Only the first caller per instance reads the file; later misses return null without
        // touching it.
        if (isLoadFromHistoryDone.compareAndSet(false, true)) {
            loadHistory();
        }
        IPRecordList recordList = records.get(networkId);
        // 再次从缓存读之后还是无效
        if (recordList != null && recordList.isValid()) {
            return recordList;
        }
        return null;
    }

    @Deprecated
    public synchronized @Nullable List<IPRecord> getRecords(NetworkInfo2 networkInfo) {
        IPRecordList recordList = getValidRecordList(networkInfo);
        return recordList != null ? recordList.getIpRecords() : null;
    }

    @VisibleForTesting
    public String getRecordsPrint() {
        synchronized (this) {
            if (isLoadFromHistoryDone.compareAndSet(false, true)) {
                loadHistory();
            }
        }
        try {
            ArrayMap<String, IPRecordList> map = new ArrayMap<>();
            map.putAll(records);
            return ParseUtils.mapToStringWithSeparator(map, "\n");
        } catch (Exception e) {
            ErrorLogger.log("getRecordsPrint e: ", e, TAG);
        }
        return "";
    }


    public final void loadHistory() {
        try {
            String history = cacheFile.read();
            Map<String, IPRecordList> recordListMap = gson.fromJson(history, mapType);
            Logger2.verboseWithTag(TAG, "loadHistory data: " + recordListMap);

            if (recordListMap != null && !recordListMap.isEmpty()) {
                for (Map.Entry<String, IPRecordList> entry : recordListMap.entrySet()) {
                    IPRecordList value = entry.getValue();
                    // Entries already invalid in the file are dropped before they enter memory; a
                    // null or empty file leaves records unchanged, and any read or parse failure
                    // is only logged.
                    if (value == null || !value.isValid()) {
                        continue;
                    }
                    records.put(entry.getKey(), value);
                }
            }
        } catch (Exception e) {
            Logger2.errorWithCause(TAG, e);
        }
    }

    public final void persistRecords() {
        syncHistory(false);
    }

    public final void syncHistory(boolean isFromClear) {
        try {
            if (isFromClear || System.currentTimeMillis() - this.lastTimeSyncIPBaseInfo >= SYNC_INTERVAL) {
                String json = gson.toJson(this.records, mapType);
                cacheFile.write(json);
                // The timestamp moves only after a successful write, so a failed write is tried
                // again on the next call.
                this.lastTimeSyncIPBaseInfo = System.currentTimeMillis();
                Logger2.verboseWithTag(TAG, "syncHistory: " + json);
            }
        } catch (Throwable error) {
            Logger2.errorWithCause(TAG, error);
        }
    }


    public void updateRecord(@Nullable IPItem ipItem, @Nullable NetworkInfo2 networkInfo, ConnectResult result) {
        if (ipItem == null || !ipItem.isAvailable()) {
            Logger2.warnWithTag(TAG, "updateRecord: item is null or invalid:" + ipItem);
            return;
        }

        if (networkInfo == null) {
            Logger2.warnWithTag(TAG, "updateRecord: networkInfo is null");
            return;
        }

        if (result == null) {
            Logger2.warnWithTag(TAG, "updateRecord: result is null");
            return;
        }

        Logger2.debugWithTag(TAG, "updateRecord: " + ipItem + ", result: " + result.isSuccess());
        if (!result.isSuccess()) {
            Logger2.warnWithTag(TAG, "Connect result: " + result);
            // An aborted connection leaves the records untouched, while other failures still reach
            // the record list with success false.
            if (result.isConnectionAborted()) {
                Logger2.debugWithTag(TAG,"Fail of Offline, ignore update "  + ipItem);
                return;
            }
        }

        synchronized (this) {
            // This runs the one-time history load first and treats an invalid stored list as
            // absent, so that list is replaced by a new IPRecordList.
            IPRecordList recordList = getValidRecordList(networkInfo);
            if (recordList == null) {
                recordList = new IPRecordList();
                records.put(networkInfo.id, recordList);
            }
            recordList.updateRecord(ipItem, result.isSuccess());
        }
        // Successes force a write, while failures write only once the throttle interval has
        // passed.
        syncHistory(result.isSuccess());
    }

}
