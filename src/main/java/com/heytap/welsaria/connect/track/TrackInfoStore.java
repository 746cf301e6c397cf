/*
 * Keeps track records in an ini-backed preferences store and decides when a batch of them is
 * handed off for upload. handleSave, an override of the base store, takes a role and a batch, and
 * then does one of three things: it drops the batch, passes its records to the TrackListener given
 * at construction, or keeps it for a later call. The other methods read and write single values
 * and counters in the inherited prefs, and can reset a value as it is read.
 */
package com.heytap.welsaria.connect.track;

import com.heytap.onepush.connect.track.TrackInfoBatch;

import com.heytap.onepush.connect.track.TrackConfig;
import com.heytap.onepush.connect.track.TrackInfo;

import android.content.Context;
import android.content.SharedPreferences;

import app.log3.Logger2;

import java.util.ArrayList;
import java.util.List;

import timing.TimeUtils;

public class TrackInfoStore extends IniRecordStore {
    public static final String TAG5 = "EventTracker";

    public static final String FILE_NAME = "welsaria_mmkv_track.ini";
    public static final String MAP_KEY = "trackInfoMapInfo";
    public final TrackListener listener;

    public TrackInfoStore(Context context, TrackListener listener) {
        super(context, FILE_NAME, MAP_KEY);
        this.listener = listener;
    }

    @Override
    public boolean handleSave(String role, TrackInfoBatch trackInfoBatch) {
        // Age of the batch in milliseconds; a start time ahead of the clock gives a negative age,
        // e.g. start 10000 and now 9000 gives -1000.
        long time = System.currentTimeMillis() - trackInfoBatch.getStartTime();
        if (time < 0L) {
            Logger2.errorWithTagPlain(TAG5,
                    "The system time has been modified: " + TimeUtils.formatDuration(time));
            // The records are dropped instead of uploaded with a negative duration, and true is
            // returned just as after an upload.
            trackInfoBatch.clear();
            return true;
        }
        // The copy is taken first so the list handed to the listener still holds its elements
        // after trackInfoBatch.clear() runs.
        List<TrackInfo> trackInfos = new ArrayList<>(trackInfoBatch.getRecords());
        if (shouldUpload(role, time, trackInfos)) {
            trackInfoBatch.clear();
            listener.upload(time, role, trackInfos);
            return true;
        }
        // false leaves the batch untouched so more records can collect before the next call.
        return false;
    }

    @Override
    public String getTagName() {
        return TAG5;
    }

    // Upload once the batch is old enough or holds enough records.
    public final boolean shouldUpload(String role, long time, List<TrackInfo> infoList) {
        boolean overTime = time >= TrackConfig.TRACK_WINDOW_MILLIS;
        // The count limit is TrackConfig.RECONNECT_INTERVAL_SECONDS compared with the record
        // count; either limit alone is enough.
        boolean overCount = infoList.size() >= TrackConfig.RECONNECT_INTERVAL_SECONDS;
        return overTime || overCount;
    }

    /**
     * With clear set the key is overwritten with defaultValue after the read, so a second read
     * returns defaultValue.
     */
    public String readString(String key, String defaultValue, boolean clear) {
        String value = this.prefs.getString(key, defaultValue);
        if (clear) {
            setString(key, defaultValue);
        }
        return value;
    }

    public long readLong(String key, long defaultValue, boolean clear) {
        long value = this.prefs.getLong(key, defaultValue);
        if (clear) {
            setLong(key, defaultValue);
        }
        return value;
    }

    /**
     * Each key is read into the same index of the result; clearing writes 0 to every key in one
     * editor and one apply.
     */
    public int[] readIntArray(String[] keys, int defaultValue, boolean clear) {
        int[] array = new int[keys.length];
        for (int i = 0; i < keys.length; i++) {
            array[i] = this.prefs.getInt(keys[i], defaultValue);
        }

        if (clear) {
            SharedPreferences.Editor edit = this.prefs.edit();
            for (String key : keys) {
                edit.putInt(key, 0);
            }

            edit.apply();
        }
        return array;
    }

    /**
     * Reads the value, which is 0 when absent, and writes it back plus one; addLong does the same
     * with any amount.
     */
    public void incrementCount(String key) {
        int value = this.prefs.getInt(key, 0);
        this.prefs.edit().putInt(key, value + 1).apply();
    }

    public void addLong(String key, long value) {
        long current = this.prefs.getLong(key, 0L);
        this.prefs.edit().putLong(key, current + value).apply();
    }

    public void setString(String key, String value) {
        this.prefs.edit().putString(key, value).apply();
    }

    public void setLong(String key, long value) {
        this.prefs.edit().putLong(key, value).apply();
    }

    public interface TrackListener {
        void upload(long duration, String role, List<TrackInfo> trackList);
    }
}
