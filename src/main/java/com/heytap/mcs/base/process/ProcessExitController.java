/*
 * Counts running tasks in the current process and kills the process after an idle delay.
 * increaseTaskCount() and decreaseTaskCountAndJudgeExitProcess() bracket each task. The decrement
 * calls exitCurrentProcessDelay(), which posts an idle message on the main looper when
 * canExitCurrentProcess() allows, and an increment removes that message. When the message fires,
 * exitCurrentProcess() asks canExitCurrentProcess() again, calls notifyCallerExit() and kills its
 * own pid. The count and exit entry points do nothing when isLegacyRom() is false and this is the
 * main process.
 */
package com.heytap.mcs.base.process;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import app.context.AppContextHolder;
import app.log.McsLog;
import app.notification.IntLogHelper;
import app.notify.oplus.OplusNotifyHelper;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ProcessExitController {


    private String TAG;
    protected final Context mContext;
    private final Handler mHandler;
    /**
     * Delay in milliseconds between an eligible decrement and the exit, set to 10000 in the
     * constructor.
     */
    private final long IDLE_DELAY;
    private final Handler.Callback mCallBack;
    private final AtomicInteger taskCount;
    /**
     * Guards posting and removing the idle message, so an increment cannot interleave with a
     * decrement that is rescheduling it.
     */
    private final Object statusActionLock;


    public abstract boolean canExitCurrentProcess();

    public abstract String getTag();

    public abstract void notifyCallerExit();


    public void cancelIdleMsg() {
        if (mHandler.hasMessages(ProcessIdleConstants.MSG_IDLE_TYPE)) {
            mHandler.removeMessages(ProcessIdleConstants.MSG_IDLE_TYPE);
        }
    }

    /**
     * Returns the new count, or 0 without counting when the early-return check holds. Example: the
     * count drops from 1 to 0, and if canExitCurrentProcess() is true the exit is scheduled 10000
     * ms out; an increase inside that window cancels it.
     */
    public int decreaseTaskCountAndJudgeExitProcess() {
        if (!OplusNotifyHelper.isLegacyRom() && AppContextHolder.isMainProcess()) {
            return 0;
        }
        int decrementAndGet = taskCount.decrementAndGet();
        if (McsLog.isDebugEnabled()) {
            IntLogHelper.logWithInt("minusDBAccessCountAndJudgeNeedExitProcess() : ", decrementAndGet, TAG);
        }
        exitCurrentProcessDelay();
        return decrementAndGet;
    }

    public void exitCurrentProcess(Context context) {
        if (!OplusNotifyHelper.isLegacyRom() && AppContextHolder.isMainProcess()) {
            return;
        }

        if (McsLog.isDebugEnabled()) {
            McsLog.debugTagged(TAG, "exitCurrentProcess() : multiProcess :" + OplusNotifyHelper.isLegacyRom());
        }

        // The condition is checked again here because it may have changed since the message was
        // posted.
        if (!canExitCurrentProcess()) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "exitCurrentProcess() but condition not ok will return");
            }
            return;
        }
        notifyCallerExit();
        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "exitCurrentProcess() : " + Process.myPid());
        }
        Process.killProcess(Process.myPid());
    }

    public void exitCurrentProcessDelay() {
        synchronized (statusActionLock) {
            if (canExitCurrentProcess()) {
                // Removing any pending message first restarts the full delay instead of stacking a
                // second message.
                cancelIdleMsg();
                if (McsLog.isDebugEnabled()) {
                    McsLog.debugTagged(TAG, "minusDBAccessCountAndJudgeNeedExitProcess : will send MSG_IDLE_TYPE to exit process IDLE :" + IDLE_DELAY);
                }
                mHandler.sendEmptyMessageDelayed(ProcessIdleConstants.MSG_IDLE_TYPE, IDLE_DELAY);
            }
        }
    }

    public void increaseTaskCount() {
        if (!OplusNotifyHelper.isLegacyRom() && AppContextHolder.isMainProcess()) {
            return;
        }
        int incrementAndGet = taskCount.incrementAndGet();
        synchronized (statusActionLock) {
            // A new task drops any idle exit that was already pending.
            if (mHandler.hasMessages(ProcessIdleConstants.MSG_IDLE_TYPE)) {
                mHandler.removeMessages(ProcessIdleConstants.MSG_IDLE_TYPE);
            }
        }
        if (McsLog.isDebugEnabled()) {
            IntLogHelper.logWithInt("increaseDBAccessCount() : ", incrementAndGet, TAG);
        }
    }

    public ProcessExitController(Context context) {
        this.IDLE_DELAY = 10000L;
        this.TAG = getTag();
        // The delayed idle message kills the current process once it fires.
        this.mCallBack = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (McsLog.isDebugEnabled()) {
                    McsLog.debugTagged(ProcessExitController.this.getTag(), "handleMessage() will deal exit process message .");
                }
                exitCurrentProcess(ProcessExitController.this.mContext);
                // Returning false lets the Handler's own handleMessage() run as well, and that
                // method does nothing on a plain Handler.
                return false;
            }
        };
        this.taskCount = new AtomicInteger();
        this.statusActionLock = new Object();
        // The handler is bound to the main looper, so the exit check and the kill run on the main
        // thread.
        this.mHandler = new Handler(Looper.getMainLooper(), mCallBack);
        // Only the application context is kept, and a null context leaves mContext null.
        this.mContext = (context == null) ? null : context.getApplicationContext();
    }

    public int taskCount() {
        return this.taskCount.get();
    }
}
