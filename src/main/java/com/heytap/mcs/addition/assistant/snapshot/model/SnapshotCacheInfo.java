/*
 * Keeps an in-memory list of snapshot metadata and derives counts and total size from it by
 * scanning the list on every call. Adding, removing or clearing entries stamps lastUpdateTime with
 * the current clock. The setters replace the list or the timestamp directly, without touching the
 * other.
 */
package com.heytap.mcs.addition.assistant.snapshot.model;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.violation.SnapshotMetadata;

@Keep
public class SnapshotCacheInfo {
    /**
     * Starts empty, so every count and the total size are 0 before the first add.
     */
    private List<SnapshotMetadata> snapshots = new ArrayList<>();
    /**
     * Set at construction, so a new instance reads as just updated.
     */
    private long lastUpdateTime = System.currentTimeMillis();

    /**
     * Add a snapshot metadata entry
     */
    public void addSnapshot(SnapshotMetadata metadata) {
        // Null entries are ignored and leave the timestamp unchanged.
        if (metadata != null) {
            snapshots.add(metadata);
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    /**
     * Remove a snapshot by file name
     */
    public boolean removeSnapshot(String fileName) {
        for (int i = 0; i < snapshots.size(); i++) {
            // Only the first matching entry is removed; later entries with the same file name
            // stay. Returning right after the removal means no index past the shifted element is
            // read.
            if (snapshots.get(i).getFileName().equals(fileName)) {
                snapshots.remove(i);
                lastUpdateTime = System.currentTimeMillis();
                return true;
            }
        }
        return false;
    }

    /**
     * Clear all snapshots
     */
    public void clear() {
        snapshots.clear();
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Get total snapshot count
     */
    public int getTotalCount() {
        return snapshots.size();
    }

    /**
     * Get count by package name
     */
    public int getCountByPackage(String packageName) {
        int count = 0;
        for (SnapshotMetadata meta : snapshots) {
            // Objects.equals lets a null argument match entries whose package name is null.
            if (Objects.equals(meta.getPackageName(), packageName)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Get count map by package name
     */
    public Map<String, Integer> getCountByPackageMap() {
        Map<String, Integer> countMap = new HashMap<>();
        for (SnapshotMetadata meta : snapshots) {
            String pkg = meta.getPackageName();
            // For packages a, a, b the map becomes {a=2, b=1}.
            countMap.put(pkg, countMap.getOrDefault(pkg, 0) + 1);
        }
        return countMap;
    }

    /**
     * Get total size of all snapshots
     */
    public long getTotalSize() {
        long size = 0;
        for (SnapshotMetadata meta : snapshots) {
            size += meta.getFileSize();
        }
        return size;
    }

    /**
     * Get all snapshots list
     */
    public List<SnapshotMetadata> getSnapshots() {
        // This is the live list, so edits made through it do not update lastUpdateTime.
        return snapshots;
    }

    /**
     * Set snapshots list
     */
    public void setSnapshots(List<SnapshotMetadata> snapshots) {
        this.snapshots = snapshots;
    }

    /**
     * Get last update time
     */
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Set last update time
     */
    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

}
