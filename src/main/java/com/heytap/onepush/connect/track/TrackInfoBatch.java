/*
 * Collects TrackInfo records together with the wall time the collection started; clear empties the
 * list and restarts that time.
 */
package com.heytap.onepush.connect.track;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackInfoBatch {
    public long startTime;
    public final List<TrackInfo> records;

    public TrackInfoBatch() {
        this.startTime = System.currentTimeMillis();
        this.records = new ArrayList<>();
    }

    public synchronized void addRecord(@Nullable TrackInfo trackInfo) {
        if (trackInfo == null) {
            return;
        }
        // Removing an equal record first means that re-adding it replaces the old entry and moves
        // it to the end.
        this.records.remove(trackInfo);
        this.records.add(trackInfo);
    }

    /**
     * A read-only view over the live list rather than a copy, so later adds and clears show
     * through it.
     */
    public List<TrackInfo> getRecords() {
        return Collections.unmodifiableList(records);
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isEmpty() {
        return records.isEmpty();
    }

    public final long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public synchronized void clear() {
        this.startTime = System.currentTimeMillis();
        this.records.clear();
    }
}
