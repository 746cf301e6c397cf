/*
 * Static helpers that keep notification snapshot files in a subdirectory of the app cache
 * directory and check whether that volume has room for more. getStorageDirectory creates the
 * directory on demand, and buildSnapshotFileName and createSnapshotFile then give a File path
 * inside it. hasEnoughStorage gates writing by comparing free space with the policy minimum.
 * Failures are logged and returned as null or -1, not thrown.
 */
package com.heytap.mcs.addition.assistant.snapshot;

import android.content.Context;
import android.os.StatFs;

import app.log.McsLog;

import java.io.File;

public class SnapshotFileManager {

    public static final String TAG = "SnapshotFileManager";

    /**
     * Only builds a path object and does not create anything on disk; either argument being null
     * gives null.
     */
    public static File createSnapshotFile(File storageDir, String fileName) {
        if (storageDir == null || fileName == null) {
            return null;
        }
        try {
            return new File(storageDir, fileName);
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("createSnapshotFile exception: "), TAG);
        }
        return null;
    }

    /**
     * Build snapshot file name: {packageName}_{timestamp}.jpg
     * Replaces dots in package name with underscores
     */
    public static String buildSnapshotFileName(String packageName) {
        // packageName must be non-null because replace is called on it directly; e.g.
        // "com.example.app" at millis 12345 gives "com_example_app_12345.jpg".
        return packageName.replace(".", "_")
                + "_" + System.currentTimeMillis()
                + SnapshotStoragePolicy.SNAPSHOT_FILE_SUFFIX;
    }

    public static long getAvailableStorageSpace(Context context) {
        try {
            File cacheDir = context.getCacheDir();
            if (cacheDir == null) {
                return -1;
            }
            // StatFs reports on the filesystem that holds the cache directory, so the result is
            // free space on that volume.
            StatFs statFs = new StatFs(cacheDir.getAbsolutePath());
            long availableBlocks = statFs.getAvailableBlocksLong();
            long blockSize = statFs.getBlockSizeLong();
            // For example, 1000 available blocks of 4096 bytes give 4,096,000 bytes; -1 is
            // returned whenever the space is unknown.
            long availableSpace = availableBlocks * blockSize;
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "Available storage: " + availableSpace / (1024 * 1024) + " MB");
            }
            return availableSpace;
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("getAvailableStorageSpace exception: "), TAG);
            return -1;
        }
    }

    public static File getStorageDirectory(Context context) {
        if (context == null) {
            return null;
        }
        try {
            File cacheDir = context.getCacheDir();
            if (cacheDir == null) {
                McsLog.errorTagged(TAG, "getCacheDir() returned null");
                return null;
            }
            File storageDir = new File(cacheDir, SnapshotStoragePolicy.SNAPSHOT_DIR_NAME);
            // mkdirs also creates missing parents; if creation fails the caller gets null and must
            // check for it.
            if (!storageDir.exists()) {
                boolean created = storageDir.mkdirs();
                if (!created) {
                    McsLog.errorTagged(TAG, "Failed to create storage directory");
                    return null;
                }
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, "Storage directory created: " + storageDir.getAbsolutePath());
                }
            }
            return storageDir;
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("getStorageDirectory exception: "), TAG);
        }
        return null;
    }

    public static boolean hasEnoughStorage(Context context) {
        long available = getAvailableStorageSpace(context);
        // A -1 from a failed query counts as not enough, so unknown space blocks writing.
        if (available < 0) {
            return false;
        }

        // For example, 600 MB free passes the 500 MB minimum, while 400 MB fails and logs "400 MB
        // < 500 MB".
        boolean hasEnough = available >= SnapshotStoragePolicy.MIN_FREE_STORAGE_BYTES;
        if (!hasEnough && McsLog.isLogEnabled()) {
            McsLog.warnTagged(TAG, "Insufficient storage space: "
                    + available / (1024 * 1024) + " MB < "
                    + SnapshotStoragePolicy.MIN_FREE_STORAGE_BYTES / (1024 * 1024) + " MB");
        }
        return hasEnough;
    }
}
