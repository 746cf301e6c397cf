/*
 * Keeps a per-network cache of heartbeat records keyed by the network detail string, backed by one
 * JSON entry in a key-value store. The first read of any record loads the persisted map into
 * memory once, and later writes reserialize the whole map. loadIni moves a caller-owned record
 * onto the current network, restoring a saved record or saving a new one, while saveIni and trim
 * change the map and push a fresh snapshot to the store.
 */
package com.heytap.welsaria.connect.heartbeat;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.gson.Gson;

import androidx.annotation.NonNull;

import app.context.AppContextHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.log3.Logger2;

import app.push.SharedPrefs;

import app.util2.ParseUtils;

import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;

import com.google.gson.reflect.TypeToken;

/**
 * 单例模式（饿汉）
 */
public class HeartbeatHistory {
    public static final String TAG = "HeartIni";

    public static final int MAX_RECORDS = 20;
    public static final String FILE_NAME = "welsaria_mmkv_heartbeat.ini";
    public static final String HISTORY_KEY = "smart_heartbeat_info_json";

    /**
     * INSTANCE is built when this holder class is first initialized, which happens on the first
     * getInstance call.
     */
    public static class InstanceHolder {
        public static final HeartbeatHistory INSTANCE = new HeartbeatHistory();

        public static HeartbeatHistory getInstance() {
            return INSTANCE;
        }
    }

    public static HeartbeatHistory getInstance() {
        return InstanceHolder.getInstance();
    }

    public final Gson gson = new Gson();
    public final SharedPrefs store = SharedPrefs.openMmkv(AppContextHolder.getContext(),
            FILE_NAME, 2);

    /**
     * Keys match each record's netDetail, which trim relies on when it removes entries by that
     * field.
     */
    public final Map<String/* netDetail */, NetHeartbeatInfo> records = new ConcurrentHashMap<>();
    /**
     * Guards the one-time read of persisted history. ensureLoaded runs loadHistory once under a
     * lock, so concurrent callers wait for it and later callers skip it.
     */
    public final AtomicBoolean loaded = new AtomicBoolean(false);

    /**
     * The cached map is checked before loading, and once loading has happened a miss returns null
     * without reading the store again.
     */
    public final NetHeartbeatInfo getRecord(String netDetail) {
        if (TextUtils.isEmpty(netDetail)) return null;
        if (records.containsKey(netDetail)) return records.get(netDetail);

        if (!loaded.get()) {
            ensureLoaded();
            if (records.containsKey(netDetail)) {
                return records.get(netDetail);
            }
        }

        return null;
    }

    private void ensureLoaded() {
        // The flag is set only after loadHistory returns, so a thread that waits on the lock sees
        // the completed map.
        synchronized (loaded) {
            if (!loaded.get()) {
                loadHistory();
                loaded.set(true);
            }
        }
    }

    public String getRecordsPrint() {
        ensureLoaded();
        try {
            // Copies into a separate map before formatting, and returns an empty string if
            // formatting throws.
            Map<String, NetHeartbeatInfo> map = new ArrayMap<>();
            map.putAll(records);
            return ParseUtils.mapToStringWithSeparator(map, "\n");
        } catch (Exception e) {
            ErrorLogger.log("getRecordsPrint e: ", e, TAG);
        }
        return "";
    }

    public final void trimToMax() {
        trim(MAX_RECORDS);
    }

    /**
     * A limit of zero or less does nothing, and trimming writes to the store only when something
     * was removed.
     */
    public final void trim(int maxRecords) {
        if (maxRecords <= 0) {
            return;
        }
        ensureLoaded();

        if (records.size() <= maxRecords) {
            return;
        }

        // 按修改时间从新到旧排序，移除最旧的记录
        List<NetHeartbeatInfo> list = new ArrayList<>(records.values());
        Collections.sort(list, new NetHeartbeatInfo());
        // Everything from index maxRecords on is dropped: with 25 records and a limit of 20, list
        // indices 20 to 24 are removed, 5 entries in all.
        for (int i = maxRecords; i < list.size(); i++) {
            records.remove(list.get(i).netDetail);
        }
        syncHistory();
    }

    public final Type recordType = new TypeToken<Map<String, NetHeartbeatInfo>>() {
    }.getType();

    public final void loadHistory() {
        try {
            String data = store.getString(HISTORY_KEY, "");
            if (!TextUtils.isEmpty(data)) {
                // Parsed entries are merged with putAll, so a persisted record replaces an
                // in-memory one with the same key, and empty or unparsable data leaves the map
                // unchanged.
                Map<String, NetHeartbeatInfo> map = gson.fromJson(data, recordType);
                if (map != null) {
                    records.putAll(map);
                    String ssids = TextUtils.join(",", records.keySet());
                    Logger2.debugWithTag(TAG, "loadHistory records: " + ssids);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log("loadHistory e = ", e, TAG);
        }
    }

    public void loadIni(@NonNull NetHeartbeatInfo current) {
        NetworkLabel networkLabel = NetworkLabel.currentLabel(false);
        Logger2.debugWithTag(TAG, "loadIni netLabel curr: " + networkLabel.netDetail + ", prev: " + current.netDetail);
        // With no current network detail, the record is only reset. When the detail is unchanged,
        // nothing is done.
        if (TextUtils.isEmpty(networkLabel.netDetail)) {
            current.reset();
        } else {
            if (!TextUtils.equals(networkLabel.netDetail, current.netDetail)) {
                current.reset();
                current.netDetail = networkLabel.netDetail;
                current.netType = networkLabel.netType;

                NetHeartbeatInfo iniInfo = getRecord(current.netDetail);
                if (iniInfo != null) {
                    current.copyFrom(iniInfo);
                } else {
                    // Trimming runs before the new record is added, so the map can hold
                    // MAX_RECORDS + 1 entries until the next trim.
                    trimToMax();
                    saveIni(current);
                }
                Logger2.debugWithTag(TAG, "loadIni: " + current);
            }
        }
    }

    public void saveIni(@NonNull NetHeartbeatInfo ini) {
        if (TextUtils.isEmpty(ini.netDetail)) {
            return;
        }
        // The time is stamped on the caller's object before the stored record is built from it,
        // and a separate object, not the caller's instance, goes into the map.
        ini.lastModifyTime = System.currentTimeMillis();
        NetHeartbeatInfo savedRecord = new NetHeartbeatInfo(ini);
        records.put(savedRecord.netDetail, savedRecord);
        syncHistory();
        Logger2.debugWithTag(TAG, "saveIni: " + savedRecord);
    }

    public final void syncHistory() {
        try {
            Map<String, NetHeartbeatInfo> map = new ArrayMap<>();
            map.putAll(records);
            String ssids = TextUtils.join(",", map.keySet());
            Logger2.debugWithTag(TAG, "syncHistory records: " + ssids);
            // The whole map is written as one JSON string under HISTORY_KEY. Failures are logged
            // and not thrown, so memory and storage can differ afterwards.
            String data = gson.toJson(map, recordType);
            SharedPreferences.Editor editor = store.edit();
            editor.putString(HISTORY_KEY, data);
            editor.apply();
        } catch (Exception e) {
            ErrorLogger.log("syncHistory e = ", e, TAG);
        }
    }
}
