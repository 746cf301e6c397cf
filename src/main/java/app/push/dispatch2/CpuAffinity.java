/*
 * Narrows a thread's CPU affinity to every core except the highest-numbered one, using reflection
 * on android.os.Process to read the core count and set the mask. Failures are caught and at most
 * logged, so the reflective calls never pass an exception to the caller.
 */
package app.push.dispatch2;

import app.log.McsLog;

import java.lang.reflect.InvocationTargetException;
import java.util.BitSet;

public class CpuAffinity {
    public static final String TAG = "i0";

    /**
     * threadId is passed unchanged to setThreadAffinity; nothing changes when one core or fewer is
     * reported.
     */
    public static void bindToMiniCores(int threadId) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "setProcessor() begin ---");
        }
        try {
            Class<?> cls = Class.forName("android.os.Process");
            Object cpuNum = cls.getMethod("getCpuNum", null).invoke(null, null);
            int intValue = ((Integer) cpuNum).intValue();
            // With a single core, leaving out the last one would leave an empty mask.
            if (intValue <= 1) {
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "setProcessor() cpuNumInt less than 0 will return .");
                    return;
                }
                return;
            }
            int targetIndex = intValue - 1;
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "setProcessor() cpuNum :" + intValue + " targetIndex:" + targetIndex);
            }
            // Allow every core except the last one.
            BitSet bitSet = new BitSet(((Integer) cpuNum).intValue());
            // The end index of set is exclusive: 8 cores give targetIndex 7, bits 0 to 6 are set,
            // and toByteArray yields the single byte 0x7F.
            bitSet.set(0, targetIndex, true);
            cls.getMethod("setThreadAffinity", Integer.TYPE, byte[].class).invoke(null, Integer.valueOf(threadId), bitSet.toByteArray());
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "setProcessor set task thread :" + threadId + " to mini core .");
            }
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            if (McsLog.logEnabled) {
                e.printStackTrace();
                McsLog.debugTagged(TAG, "setProcessor() exception : " + e.getMessage());
            }
        } catch (IllegalAccessException e) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "setProcessor() exception 1: " + e.getMessage());
                e.printStackTrace();
            }
        } catch (InvocationTargetException e) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "setProcessor() exception 2: " + e.getMessage());
                e.printStackTrace();
            }
        } catch (Throwable t) {
            McsLog.debugTagged(TAG, "setProcessor() exception 3: " + t.getMessage());
        }
        McsLog.debugTagged(TAG, "setProcessor() end --- ");
    }
}
