/*
 * Pauses the three message workers around a caller's runnable using two shared CountDownLatch
 * fields. freezeAndRun is synchronized, so only one freeze on this instance can be in progress at
 * a time. Its three steps must run in order: resetWorkerLock, then the runnable, then
 * decreaseWorkerCount. Worker threads call releaseWorkerLatch and waitIfNeeded against the same
 * fields, which are null whenever no freeze is active.
 */
package executor2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.log.McsLog;
import app.notification.ExceptionLogHelper;
import dispatch.FreezeMessageTaskQueueTask;

/**
 * 此类是缓存执行队列锁：
 * 向各 MessageWorker 提交 FreezeMessageTaskQueueTask，等待 workerLatch（最多 MAX_WAIT_MS），
 * 然后执行传入的任务，再递减 mainLatch；mainLatch 归零时重置两个锁。
 */

public class MessageWorkerLock {


    /**
     * Bounds both waits, so a worker that never releases delays freezeAndRun by at most ten
     * seconds, and waitIfNeeded never blocks longer than that.
     */
    public static final int MAX_WAIT_MS = 10000;
    public static final String TAG = "TaskLock";
    /**
     * A non-null mainLatch with a positive count marks a freeze in progress; resetWorkerLock sets
     * it and decreaseWorkerCount nulls it once it reaches zero.
     */
    public CountDownLatch mainLatch;
    public CountDownLatch workerLatch;

    public static MessageWorkerLock getInstance() {
        return Holder.INSTANCE;
    }

    public MessageWorkerLock() {
    }

    public final void decreaseWorkerCount() {
        try {
            CountDownLatch latch = mainLatch;
            if (latch != null) {
                latch.countDown();
                // With the count of 1 used by MessageTaskExecutorPoolsManager, the single
                // countDown drops it to zero and both latches are cleared, so the next freeze
                // builds a fresh workerLatch of 3.
                if (mainLatch.getCount() <= 0) {
                    mainLatch = null;
                    workerLatch = null;
                }
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                ExceptionLogHelper.logException(e, new StringBuilder("decreaseMessageWorkerCount -- "), TAG);
            }
        }

    }

    /**
     * Each call counts workerLatch down once, and resetWorkerLock's wait ends when it reaches
     * zero; with no freeze set up the field is null and the call does nothing.
     */
    public void releaseWorkerLatch() {
        CountDownLatch latch = workerLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

    public synchronized void freezeAndRun(final int count, final int messageWorkerNumber, Runnable runnable) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.infoLogTagged(TAG, "freezeAndRun() -- count:" + count
                    + " messageWorkerNumber:" + messageWorkerNumber);
        }

        this.resetWorkerLock(count, messageWorkerNumber);
        runnable.run();
        this.decreaseWorkerCount();
    }

    /**
     * Returns at once when no freeze is active; interrupts and other exceptions are only logged,
     * so the caller continues either way.
     */
    public void waitIfNeeded() {
        try {
            CountDownLatch latch = mainLatch;
            if (latch == null) {
                return;
            }
            if (latch.getCount() <= 0) {
                return;
            }
            mainLatch.await(MAX_WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            if (McsLog.isLogEnabled()) {
                e.printStackTrace();
                McsLog.debugTagged(TAG, "waitOrNot -- :" + e.getMessage());
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                e.printStackTrace();
                ExceptionLogHelper.logException(e, new StringBuilder("waitOrNot -- :"), TAG);
            }
        }
    }

    public final void resetWorkerLock(int count, int messageWorkerNumber) {
        CountDownLatch latch = mainLatch;
        // A live mainLatch means an earlier freeze has not finished counting down, so no new
        // freeze tasks are submitted and freezeAndRun runs the runnable under that existing state.
        if (latch != null && latch.getCount() > 0) {
            return;
        }
        mainLatch = new CountDownLatch(count);
        // workerLatch is cleared together with mainLatch, so it is normally null here and each
        // freeze gets a new one sized to the worker count.
        if (workerLatch == null) {
            workerLatch = new CountDownLatch(messageWorkerNumber);
        }
        //freeze
        try {
            BizMessageWorker.getInstance().submit(new FreezeMessageTaskQueueTask());
            CommonMessageWorker.getInstance().submit(new FreezeMessageTaskQueueTask());
            TransmitMessageWorker.getInstance().submit(new FreezeMessageTaskQueueTask());
            // The timed await's result is ignored, so a timeout after ten seconds proceeds exactly
            // as if all three workers had released.
            workerLatch.await(MAX_WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, " Error Happened in resetMessageWorkerLock ---- " + e.getMessage());
                e.printStackTrace();
            }
        }

    }

    public static class Holder {
        public static MessageWorkerLock INSTANCE = new MessageWorkerLock();
    }
}
