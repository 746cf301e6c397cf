/*
 * Counts request outcomes in a multi-process MMKV store named rank.result. It keeps one counter
 * per result code, one for timeouts, and a request total that both recorders raise. exportAndClear
 * turns every counter into key:value; text, wipes the store and records the export time, which
 * getUploadTime reads back. A read-write lock serialises the read-increment-write steps within
 * this process.
 */
package com.heytap.mcs.config.runtime;

import app.log.McsLog;
import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;
import com.tencent.mmkv.MMKV;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RankResultMMKVManager extends MmkvWrapper {
    private static final String kvName = "rank.result";
    private static final String resultCodePrefix = "rank_result_code_";
    private static final String uploadTimeKey = "record_rank_upload_time";
    private static final String timeoutKey = "record_rank_timeout";
    private static final String requestCountKey = "request_count";
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    public static class RankResultMMKVManagerHolder {
        private static RankResultMMKVManager instance = new RankResultMMKVManager();
    }

    public static RankResultMMKVManager getInstance() {
        return RankResultMMKVManagerHolder.instance;
    }

    private RankResultMMKVManager() {
        super(kvName,MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * If the key array is null, the method returns null and clears nothing. Every key except the
     * upload time is written out, for example rank_result_code_404:5;request_count:7;. The clear
     * and the new upload time happen under the same write lock, so no increment falls between the
     * export and the clear, and afterwards only the upload time remains.
     */
    public String exportAndClear() {
        Lock lock = this.lock.writeLock();
        lock.lock();
        StringBuilder builder = new StringBuilder();
        try {
            String[] keys = mKV.b();
            if (keys == null) {
                return null;
            }
            for(String key : keys){
                if(uploadTimeKey.equals(key)){
                    continue;
                }
                builder.append(key);
                builder.append(":");
                builder.append(mKV.u(key));
                builder.append(";");
            }
            mKV.clearAll();
            updateUploadTime();
        } finally {
            lock.unlock();
        }
        return builder.toString();
    }

    public long getUploadTime() {
        Lock lock = this.lock.readLock();
        lock.lock();
        try {
            // -1 means no export has happened since the store was last emptied.
            return mKV.decodeLong(uploadTimeKey, -1);
        } finally {
            lock.unlock();
        }
    }

    /**
     * The key is the prefix plus the code, so code 404 gives rank_result_code_404. The per-code
     * counter and the request total are both raised under one write lock. The debug log reads the
     * counter after the lock is released.
     */
    public void recordResultCode(final int code) {
        String key = resultCodePrefix + code;
        Lock lock = this.lock.writeLock();
        lock.lock();
        try {
            long count = mKV.u(key);
            count++;
            mKV.encode(key, count);
            incrementRequestCount();
        } finally {
            lock.unlock();
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged("com.heytap.mcs---", "rank.result key: " + key + " count: " + mKV.u(key));
        }
    }
    public void recordTimeout(){
        Lock lock = this.lock.writeLock();
        lock.lock();
        try {
            long count = mKV.u(timeoutKey);
            count++;
            mKV.encode(timeoutKey, count);
            incrementRequestCount();
        }finally {
            lock.unlock();
        }
    }
    /**
     * Does no locking itself, so each caller holds the write lock around it.
     */
    private void incrementRequestCount() {
        long count = mKV.u(requestCountKey);
        count++;
        mKV.encode(requestCountKey, count);
    }
    private void updateUploadTime() {
        mKV.encode(uploadTimeKey, System.currentTimeMillis());
    }
}
