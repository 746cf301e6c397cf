/*
 * Persists one int of sub-switch flag bits per package name in an MMKV-backed store. A read-write
 * lock guards the bulk read and the read-modify-write update.
 */
package com.heytap.mcs.addition.category;

import android.text.TextUtils;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CategoryRecordStore extends MmkvWrapper {
    public static final String STORE_NAME = "mmkv_com.heytap.mcs.category.record";

    public final ReadWriteLock lock = new ReentrantReadWriteLock();

    public CategoryRecordStore() {
        super(STORE_NAME, 2);
    }

    public void removeRecord(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        mKV.remove(pkg);
    }

    /**
     * Returns a new HashMap filled under the read lock, so callers may change it without affecting
     * the stored records.
     */
    public Map<String, Integer> getAllRecords() {
        Lock readLock = lock.readLock();
        readLock.lock();
        try {
            Map<String, Integer> resultMap = new HashMap<>();
            String[] allKey = mKV.b();
            if (allKey != null) {
                for (String key : allKey) {
                    resultMap.put(key, mKV.t(key, 0));
                }
            }
            return resultMap;
        } finally {
            readLock.unlock();
        }
    }

    public void updateRecordFlags(String pkg, int isShutDownByOs, int isShutDownByManuFacture) {
        // The write lock spans both the read and the write, so two concurrent updates cannot lose
        // each other's bits.
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            int existFlags = mKV.getInt(pkg, 0);
            // Bits in the OS mask are added, then any bit missing from the manufacturer mask is
            // cleared. For example, a stored 9 with masks 2 and 7 gives (9|2)&7 = 3.
            int newFlags = (existFlags | isShutDownByOs) & isShutDownByManuFacture;
            mKV.putInt(pkg, newFlags);
        } finally {
            writeLock.unlock();
        }
    }
}
