/*
 * Persists click records in one MMKV file, with one entry per package name whose value is the JSON
 * of that package's whole record set. Each call reads or writes the whole set, and addRecord and
 * getRecords decode it as a TreeSet. Any failure while decoding or encoding is logged and
 * swallowed rather than thrown to the caller.
 */
package com.heytap.mcs.liquid.appmonitor;

import app.log.McsLog;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;
import com.heytap.mcs.utils.ListJsonUtils;

import com.google.gson.reflect.TypeToken;

import java.util.Set;
import java.util.TreeSet;

public class LiquidLaunchAppMonitorMMKVManager extends MmkvWrapper {

    public static final String MMKV_NAME = "mmkv_com.heytap.mcs.liquid.launch_app";
    public static final String TAG = "LiquidLaunchAppMonitorMMKVManager";


    public LiquidLaunchAppMonitorMMKVManager() {
        super(MMKV_NAME, 2);
    }

    /**
     * The JVM initializes the holder class on first access, so the single instance is created on
     * the first call.
     */
    public static LiquidLaunchAppMonitorMMKVManager getInstance() {
        return LiquidLaunchAppMonitorMMKVManagerHolder.getInstance();
    }

    public void addRecord(String packageName, LiquidClickRecord liquidClickRecord) {
        // An absent entry reads as an empty string, and a null decode result is replaced by a new
        // empty set.
        String stringData = getStringData(packageName, "");
        try {
            TreeSet<LiquidClickRecord> treeSet = (TreeSet) ListJsonUtils.fromJson(stringData, new TypeToken<TreeSet<LiquidClickRecord>>() {
            }.getType());
            if (treeSet == null) {
                treeSet = new TreeSet<>();
            }
            // This is a read-modify-write of the whole set. If decoding or encoding fails, the new
            // record is not stored.
            treeSet.add(liquidClickRecord);
            setStringData(packageName, ListJsonUtils.toJson(treeSet));
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(TAG, e);
        }
    }

    public Set<LiquidClickRecord> getRecords(String packageName) {
        String stringData = getStringData(packageName, "");
        try {
            // Never returns null: an empty or unreadable entry yields an empty TreeSet.
            Set<LiquidClickRecord> set = (Set) ListJsonUtils.fromJson(stringData, new TypeToken<TreeSet<LiquidClickRecord>>() {
            }.getType());
            if (set == null) {
                set = new TreeSet<>();
            }
            return set;
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(TAG, e);
            return new TreeSet();
        }
    }

    /**
     * Scans the decoded set in order and returns the first record with an equal trackId, or null
     * if none matches.
     */
    public LiquidClickRecord findRecordByTrackId(String packageName, String trackId) {
        for (LiquidClickRecord liquidClickRecord : getRecords(packageName)) {
            if (liquidClickRecord.getTrackId().equals(trackId)) {
                return liquidClickRecord;
            }
        }
        return null;
    }

    /**
     * Deletes the package's whole entry, which drops all of its records.
     */
    public void removeRecords(String packageName) {
        remove(packageName);
    }

    /**
     * Overwrites the stored set with the given one; this is not a merge.
     */
    public void saveRecords(String packageName, Set<LiquidClickRecord> set) {
        try {
            setStringData(packageName, ListJsonUtils.toJson(set));
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(TAG, e);
        }
    }

    public static class LiquidLaunchAppMonitorMMKVManagerHolder {
        public static final LiquidLaunchAppMonitorMMKVManager INSTANCE = new LiquidLaunchAppMonitorMMKVManager();

        public static LiquidLaunchAppMonitorMMKVManager getInstance() {
            return INSTANCE;
        }
    }

}
