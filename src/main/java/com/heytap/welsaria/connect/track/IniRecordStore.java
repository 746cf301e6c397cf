/*
 * Keeps one TrackInfoBatch per package key in a concurrent in-memory map and persists the whole
 * map as a single JSON string under prefsKey in a SharedPrefs opened through openMmkv. Stored
 * history is read lazily: the first lookup that misses the map loads it, and it is loaded at most
 * once per instance. saveIni stamps a record, appends it to its package's batch and then calls
 * syncHistory. syncHistory writes only when forced or when 30 seconds have passed since the last
 * write. Subclasses can override handleSave to force an immediate write and getTagName to change
 * the log tag.
 */
package com.heytap.welsaria.connect.track;

import com.heytap.onepush.connect.track.TrackInfoBatch;

import com.heytap.onepush.connect.track.TrackInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import app.log3.Logger2;
import app.push.SharedPrefs;
import com.google.gson.reflect.TypeToken;

public class IniRecordStore {

  public static final String TAG = "BaseIni";
  public static final long SYNC_INTERVAL_MS = 30 * 1000L; // 内存同步到本地的间隔时间
  /**
   * Loaded history is merged in with putAll, so stored batches replace in-memory ones that have
   * the same key.
   */
  public final Map<String, TrackInfoBatch> records = new ConcurrentHashMap<>();
  /**
   * Set to true once by the first lookup miss and never reset, so a failed or empty load is not
   * retried.
   */
  public final AtomicBoolean historyLoaded = new AtomicBoolean(false); // 初始状态为非已加载
  public final Type mapType;
  public final SharedPrefs prefs;
  public final Gson gson;
  public final String prefsKey;
  /**
   * Starts at 0, so the first unforced sync always writes, because the current time minus 0
   * exceeds the interval.
   */
  public long lastSyncTime;

  public IniRecordStore(Context context, String prefsName, String prefsKey) {
    this.gson = new Gson();
    this.prefs = SharedPrefs.openMmkv(context, prefsName, 2);
    this.prefsKey = prefsKey;
    // The TypeToken keeps the generic value type, so Gson rebuilds the values as TrackInfoBatch
    // objects instead of plain maps.
    this.mapType = new TypeToken<Map<String, TrackInfoBatch>>() {
    }.getType();
    Logger2.debugWithTag(TAG, "BaseIni mapType: " + mapType);
  }

  public static long nowMillis() {
    return System.currentTimeMillis();
  }

  public final TrackInfoBatch getRecord(String targPkg) {
    if (TextUtils.isEmpty(targPkg)) return null;
    if (records.containsKey(targPkg)) return records.get(targPkg);
    // Only the caller that wins compareAndSet loads. Any other miss returns null without reading
    // prefs, including one that runs while that load is still in progress.
    if (historyLoaded.compareAndSet(false, true)) { // 只有在首次访问且未加载历史记录时才加载
      loadHistory();
      return records.get(targPkg);
    }
    return null;
  }

  public final void loadHistory() {
    try { // 读取历史记录
      String json = prefs.getString(prefsKey, "");
      // A missing or empty stored string leaves the map unchanged.
      if (TextUtils.isEmpty(json)) return;
      Map<String, TrackInfoBatch> map = gson.fromJson(json, mapType);
      if (null != map) {
        records.putAll(map);
        Logger2.debugWithTag(getTagName(), "loadHistory size = " + records.size());
      }
    } catch (Exception e) {
      // Parse and read errors are logged and swallowed. The map keeps whatever it held before.
      ErrorLogger.log("loadHistory e = ", e, getTagName());
    }
  }

  public boolean handleSave(String targPkg, TrackInfoBatch batch) {
    // The base store returns false, so a save persists only on the 30 s throttle. A subclass that
    // returns true forces an immediate write.
    return false;
  }

  public final void removeAllRecords(String targPkg) {
    // Clears every package's records, not just targPkg. The key is used only in the sync log, and
    // the emptied map is then written at once.
    records.clear();
    syncHistory(targPkg, true);
  }

  public final void resetRecords(String targPkg) {
    if (TextUtils.isEmpty(targPkg)) return;
    try {
      TrackInfoBatch info = getRecord(targPkg);
      if (info == null || info.isEmpty()) return;
      Logger2.debugWithTag(getTagName(), targPkg + " >> resetRecords");
      info.clear();
      // Putting the emptied batch back keeps the key in the map, so later lookups find it directly
      // instead of treating it as a miss.
      records.put(targPkg, info);
      // 直接更新内存数据和持久化
      syncHistory(targPkg, true);
    } catch (Exception e) {
      Logger2.errorWithTag(getTagName(), targPkg + " >> resetRecords e: " + e);
    }
  }

  /**
   * @param targPkg 记录的键
   * @param record  记录的数据
   */
  public void saveIni(String targPkg, TrackInfo record) {
    if (TextUtils.isEmpty(targPkg) || null == record) return;
    try {
      // Any timestamp the caller set is replaced with the save time.
      record.timestamp = nowMillis();
      TrackInfoBatch batch = getRecord(targPkg);
      // With no stored or in-memory batch for the key, a fresh batch starts the history.
      if (null == batch) batch = new TrackInfoBatch();
      batch.addRecord(record);
      records.put(targPkg, batch);
      boolean handleSave = handleSave(targPkg, batch);
      Logger2.debugWithTag(getTagName(), targPkg + " >> saveIni: " + record + ", handled: " + handleSave + ", curr size: " + batch.getRecords().size());
      syncHistory(targPkg, handleSave);
    } catch (ClassCastException e) {
      Logger2.errorWithTag(getTagName(), targPkg + " >> removeAllRecords, e: " + e);
      // On a ClassCastException, every record is dropped and the empty map is persisted.
      removeAllRecords(targPkg);
    } catch (Exception e) {
      Logger2.errorWithTag(getTagName(), targPkg + " >> saveIni e: " + e);
    }
  }

  public final void syncHistory(String pkg, boolean force) {
    // Example: last write at 10,000 ms and now 25,000 ms gives 15,000 < 30,000, so an unforced
    // call returns and the change stays only in memory. At 40,000 ms it writes.
    if (
      !force &&
        nowMillis() - lastSyncTime < SYNC_INTERVAL_MS
    ) return;
    // The time is recorded before serializing, so a failed write still holds off the next unforced
    // attempt for 30 s.
    lastSyncTime = nowMillis();
    try {
      String json = gson.toJson(records, mapType);
      SharedPreferences.Editor edit = prefs.edit();
      edit.putString(prefsKey, json);
      // apply queues the write asynchronously instead of blocking the caller.
      edit.apply();
      Logger2.debugWithTag(getTagName(), pkg + " >> syncHistory done!");
    } catch (Exception e) {
      Logger2.errorWithTag(getTagName(), pkg + " >> syncHistory e = " + e);
    }
  }


  public String getTagName() {
    return TAG;
  }
}
