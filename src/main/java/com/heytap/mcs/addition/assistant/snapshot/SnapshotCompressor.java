/*
 * Encodes a Bitmap as JPEG at quality 10 into an in-memory byte array. It returns null on a null
 * or recycled bitmap, a failed encode or any exception, and callers treat that null as "do not
 * cache".
 */
package com.heytap.mcs.addition.assistant.snapshot;

import android.graphics.Bitmap;

import app.log.McsLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 截图压缩器
 * 
 *
 * 职责：
 * - 将Bitmap压缩为JPEG格式
 * - 控制压缩质量 (JPEG质量10，最小化体积)
 */
public class SnapshotCompressor {
    public static final String TAG = "SnapshotCompressor";

    /**
     * 压缩Bitmap为JPEG字节数组
     * 
     * @param bitmap Bitmap对象
     * @return JPEG字节数组，压缩失败返回null
     */
    public static byte[] compressBitmap(Bitmap bitmap) {
        // A recycled bitmap has no pixels left to encode, so it is rejected up front.
        if (bitmap == null || bitmap.isRecycled()) {
            McsLog.errorTagged(TAG, "compress: bitmap is null or recycled");
            return null;
        }
        
        // 在finally中确保流被关闭
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();

            // JPEG格式，质量10
            boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
            
            // Bitmap.compress returns false when the bitmap could not be written in the requested
            // format; no partial bytes are returned.
            if (!success) {
                McsLog.errorTagged(TAG, "compress: compress failed");
                return null;
            }
            
            // toByteArray copies the buffer, so the returned array stays valid after the stream is
            // closed.
            byte[] bytes = baos.toByteArray();
            
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "compress success, size=" + (bytes.length / 1024) + " KB");
            }
            
            return bytes;
            
        } catch (Exception e) {
            // Any Exception from encoding is logged and turned into null, so the caller never sees
            // it.
            McsLog.errorTagged(TAG, "compress exception: " + e.getMessage());
            return null;
        } finally {
            // 确保流被关闭
            if (baos != null) {
                try {
                    // Closing a ByteArrayOutputStream has no effect per the Java library, so this
                    // close never changes the result.
                    baos.close();
                } catch (IOException e) {
                    // 记录关闭流时的异常
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.errorTagged(TAG, "compress finally: close baos failed: " + e.getMessage());
                    }
                }
            }
        }
    }
}
