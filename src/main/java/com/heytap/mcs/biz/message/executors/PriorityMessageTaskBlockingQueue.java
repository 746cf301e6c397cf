/*
 * Keeps push tasks in priority order under a soft size limit: once size() reaches maxSize, offer
 * admits only tasks whose priority() is above zero. The two removal methods drop every task that
 * matches a package string, and one of them also matches a number, returning false only if an
 * exception escapes. offer and both removals share one ReentrantLock, which is separate from the
 * queue's own internal lock.
 */
package com.heytap.mcs.biz.message.executors;

import android.text.TextUtils;

import app.log.McsLog;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import push.task2.PushTask;

import executor2.PriorityComparator;

public class PriorityMessageTaskBlockingQueue<E extends PushTask> extends PriorityBlockingQueue<E> {

    public final static int DFT_INIT_QUEUE_SIZE = 10;

    public static final String TAG = "PriorityTaskBlockingQueue";
    /**
     * Soft cap, so size() can exceed it.
     */
    private final int maxSize;
    private final ReentrantLock reentrantLock = new ReentrantLock();

    public PriorityMessageTaskBlockingQueue(int maxSize) {
        super(DFT_INIT_QUEUE_SIZE, new PriorityComparator());
        this.maxSize = maxSize;
    }

    /**
     * 根据appPackage进行过滤移除
     *
     * @param appPkg 上架包名
     * @return true 正常移除、false 移除异常
     */
    public boolean removeMessageTaskByAppPackageName(String appPkg) {
        // An empty or null appPkg matches nothing and counts as success.
        if (TextUtils.isEmpty(appPkg)) {
            return true;
        }
        reentrantLock.lock();
        try {
            // The PriorityBlockingQueue iterator walks a snapshot, so removing inside the loop is
            // allowed.
            for (E task : this) {
                if ((task != null && TextUtils.equals(task.getDeviceId(), appPkg))) {
                    remove(task);
                }
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "Exception happened in removeMessageTaskByAppPackageName :" + e.getMessage());
                e.printStackTrace();
            }
            return false;
        } finally {
            reentrantLock.unlock();
        }
        return true;
    }

    /**
     * 根据notifyId进行过滤移除
     *
     * @param notifyId 通知栏notifyId
     * @param appPkg   上架包名
     * @return true 正常移除、false 移除异常
     */
    public boolean removeMessageTaskByNotifyId(int notifyId, String appPkg) {
        if (TextUtils.isEmpty(appPkg)) {
            return true;
        }
        reentrantLock.lock();
        try {
            for (E task : this) {
                if (task != null) {
                    // A task is removed only when getRetryCount() equals notifyId and
                    // getDeviceId() equals appPkg.
                    if (notifyId == task.getRetryCount() && TextUtils.equals(appPkg, task.getDeviceId())) {
                        remove(task);
                    }
                }
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "Exception happened in removeMessageTaskByAppPackageName :" + e.getMessage());
                e.printStackTrace();
            }
            return false;
        } finally {
            reentrantLock.unlock();
        }
        return true;
    }

    @Override
    public boolean offer(E e) {
        // A null task gets false instead of reaching the superclass.
        if (e == null) {
            return false;
        }

        reentrantLock.lock();
        try {
            int current_size = size();

            // With maxSize 10 and size 10, a priority-0 task is refused, while a priority-2 task
            // is added and size becomes 11.
            if (current_size >= maxSize) {
                try {
                    return e.priority() > 0 && super.offer(e);
                } catch (Exception exception) {
                    if (McsLog.isLogEnabled()) {
                        McsLog.errorTagged(TAG, "Error in offer task :" + exception.toString() + " current size is :" + current_size);
                        exception.printStackTrace();
                    }
                }
                return false;
            }
            return super.offer(e);
        } finally {
            reentrantLock.unlock();
        }
    }
}
