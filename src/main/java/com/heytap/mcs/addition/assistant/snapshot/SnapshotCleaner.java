/*
 * Static helpers that delete screenshot files from the storage directory and drop the matching
 * entries from a SnapshotCacheInfo index, returning how many files were deleted. None of them save
 * the index; the caller must persist it afterwards. The expiry and package cleanups delete files
 * while walking the list and then remove the entries in a second loop, so the list is not changed
 * while it is being walked. An entry is dropped only when its file existed and was deleted.
 */
package com.heytap.mcs.addition.assistant.snapshot;

import app.log.McsLog;
import app.violation.SnapshotMetadata;

import com.heytap.mcs.addition.assistant.snapshot.model.SnapshotCacheInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 截图清理器
 * 
 *
 * 职责：
 * - 清理过期截图
 * - 按包名清理截图
 * - 清理所有截图
 */
public class SnapshotCleaner {
    public static final String TAG = "SnapshotCleaner";
    
    /**
     * 清理过期截图
     * 
     * @param cacheInfo 缓存信息
     * @param storageDir 存储目录
     * @return 清理的文件数量
     */
    public static int cleanExpiredSnapshots(
        SnapshotCacheInfo cacheInfo,
        File storageDir
    ) {
        if (cacheInfo == null || storageDir == null) {
            return 0;
        }
        
        // A null or empty list returns 0 before any file is touched.
        List<SnapshotMetadata> allSnapshots = cacheInfo.getSnapshots();
        if (allSnapshots == null || allSnapshots.isEmpty()) {
            return 0;
        }
        
        // 找出过期截图
        List<SnapshotMetadata> expiredList = new ArrayList<>();
        for (SnapshotMetadata metadata : allSnapshots) {
            long timestamp = metadata.getCreateTime();
            
            // Expiry is decided by SnapshotStoragePolicy from each entry's create time, not from
            // the file's own timestamp.
            if (SnapshotStoragePolicy.isSnapshotExpired(timestamp)) {
                // 删除文件
                File snapshotFile = new File(storageDir, metadata.getFileName());
                // If an expired entry's file is already gone, the entry stays in the index;
                // validateAndRepairCache removes such entries.
                if (snapshotFile.exists() && snapshotFile.delete()) {
                    expiredList.add(metadata);
                    
                    if (McsLog.isLogEnabled()) {
                        McsLog.debugTagged(TAG, "Deleted expired snapshot: " + metadata.getFileName());
                    }
                }
            }
        }
        
        // 批量从缓存信息中移除
        for (SnapshotMetadata metadata : expiredList) {
            // Removal happens after the loop, because removing inside the for-each over the same
            // list would throw ConcurrentModificationException.
            cacheInfo.removeSnapshot(metadata.getFileName());
        }
        
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "cleanExpiredSnapshots: deleted " + expiredList.size() + " snapshots");
        }
        
        return expiredList.size();
    }
    
    /**
     * 清理所有截图（元数据文件除外）
     * 
     * @param cacheInfo 缓存信息
     * @param storageDir 存储目录
     * @return 清理的文件数量
     */
    public static int clearAllSnapshots(SnapshotCacheInfo cacheInfo, File storageDir) {
        // 清理所有截图
        int deletedCount = 0;
        
        // If the directory is null or missing, the index is not cleared either, and 0 is returned.
        if (storageDir != null && storageDir.exists()) {
            // 删除目录下除元数据文件外的所有文件
            File[] files = storageDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // The JSON metadata file is kept, so it is neither deleted nor counted.
                    if (file.getName().equals("snapshots_metadata.json")) {
                        continue;
                    }
                    if (file.delete()) {
                        deletedCount++;
                        
                        if (McsLog.isLogEnabled()) {
                            McsLog.debugTagged(TAG, "Deleted snapshot: " + file.getName());
                        }
                    }
                }
            }
            
            // 清空内存缓存
            if (cacheInfo != null) {
                // The index is emptied even when some files could not be deleted, so those files
                // are left with no entry.
                cacheInfo.clear();
            }
            
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "cleanAllSnapshots: deleted " + deletedCount + " snapshots");
            }
        }
        
        // The count includes any deleted file in the directory, not only files listed in the
        // index.
        return deletedCount;
    }
    
    /**
     * 按包名清理截图
     * 
     * @param packageName 包名
     * @param cacheInfo 缓存信息
     * @param storageDir 存储目录
     * @return 清理的文件数量
     */
    public static int cleanSnapshotsByPackage(
        String packageName,
        SnapshotCacheInfo cacheInfo,
        File storageDir
    ) {
        // Any null argument returns 0 without touching files or the index.
        if (packageName == null || cacheInfo == null || storageDir == null) {
            return 0;
        }
        
        List<SnapshotMetadata> allSnapshots = cacheInfo.getSnapshots();
        if (allSnapshots == null || allSnapshots.isEmpty()) {
            return 0;
        }
        
        // 找出该包名的截图
        List<SnapshotMetadata> packageSnapshots = new ArrayList<>();
        for (SnapshotMetadata metadata : allSnapshots) {
            // Calling equals on the argument means an entry with a null package name never
            // matches, rather than throwing.
            if (packageName.equals(metadata.getPackageName())) {
                // 删除文件
                File snapshotFile = new File(storageDir, metadata.getFileName());
                if (snapshotFile.exists() && snapshotFile.delete()) {
                    packageSnapshots.add(metadata);
                    
                    if (McsLog.isLogEnabled()) {
                        McsLog.debugTagged(TAG, "Deleted snapshot for " + packageName + ": " + metadata.getFileName());
                    }
                }
            }
        }
        
        // 批量从缓存信息中移除
        for (SnapshotMetadata metadata : packageSnapshots) {
            // As in the expiry cleanup, an entry is removed only when its file was actually
            // deleted, so entries without files remain.
            cacheInfo.removeSnapshot(metadata.getFileName());
        }
        
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "cleanSnapshotsByPackage(" + packageName + "): deleted "
                + packageSnapshots.size() + " snapshots");
        }
        
        return packageSnapshots.size();
    }
}
