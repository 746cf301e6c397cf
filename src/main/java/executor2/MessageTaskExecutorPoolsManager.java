/*
 * Maps TargetType values to the three worker queues and purges cached message tasks from those
 * workers when a revoke arrives. getTargetMessageExecutor returns the BizMessageWorker,
 * CommonMessageWorker or TransmitMessageWorker singleton. Both delete methods remove matching
 * tasks from all three workers and then dispatch the revoke, all inside one
 * MessageWorkerLock.freezeAndRun call, so the purge and the revoke run while the freeze set up by
 * that call is in place. The single instance is held by the nested Holder class.
 */
package executor2;

import android.text.TextUtils;

import app.log.McsLog;
import app.notification.StringLogHelper;
import com.heytap.mcs.taldalor.model.message.RevokeMessage;
import app.message2.RevokeMessageProcessor;
import app.context.AppContextHolder;

public class MessageTaskExecutorPoolsManager {
    public static final String TAG = "MessageTaskExecutorPoolsManager";
    /**
     * Passed as messageWorkerNumber, so workerLatch starts at 3, one count for each of the three
     * workers that resetWorkerLock submits a freeze task to.
     */
    public static final int FREEZE_COUNT = 3;

    public static MessageTaskExecutorPoolsManager getInstance() {
        return Holder.INSTANCE;
    }

    public final Object lock = new Object();

    /**
     * Any value other than the three handled cases, TARGET_RESERVED included, leaves result null,
     * which is why callers such as DealScreenOnMessageTask check for null before submitting.
     */
    public MessageTaskQueue getTargetMessageExecutor(final @TargetType int type) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.infoLogTagged(TAG, "getTargetMessageExecutor() -- type:" + type);
        }
        MessageTaskQueue result = null;
        switch (type) {
            case TargetType.TARGET_BIZ:
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "getTargetMessageExecutor() -- return BizMessageTaskExecutor");
                }
                result = BizMessageWorker.getInstance();
                break;
            case TargetType.TARGET_COMMON:
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "getTargetMessageExecutor() -- return CommonBroadcastMessageTaskExecutor");
                }
                result = CommonMessageWorker.getInstance();
                break;
            case TargetType.TARGET_TRANSMIT: //透传消息
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "getTargetMessageExecutor() -- return TransmitMessageTaskExecutor");
                }
                result = TransmitMessageWorker.getInstance();
                break;

        }
        return result;
    }

    /**
     * An empty package returns before any locking. Otherwise the purge and the revoke both run
     * inside one freezeAndRun call, with the workers' queues holding freeze tasks.
     */
    public void deleteCachedTasksByPackage(final String pkg, final RevokeMessage revokeMessage) {
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("deleteCachedMessageTaskWithPkgName -- begin ", pkg,
                    TAG);
        }
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        // A count of 1 sizes mainLatch so that the single decreaseWorkerCount call freezeAndRun
        // makes after this runnable brings it to zero and ends any waitIfNeeded wait.
        MessageWorkerLock.getInstance().freezeAndRun(1, FREEZE_COUNT, new Runnable() {
            @Override
            public void run() {
                BizMessageWorker.getInstance().removeTasksByPackage(pkg);
                CommonMessageWorker.getInstance().removeTasksByPackage(pkg);
                TransmitMessageWorker.getInstance().removeTasksByPackage(pkg);
                // The revoke is dispatched only after all three purges and before freezeAndRun
                // counts mainLatch down.
                new RevokeMessageProcessor().dispatchRevoke(AppContextHolder.getContext(), revokeMessage);
            }
        });
        if (McsLog.logEnabled) {
            StringLogHelper.logConcatenated("deleteCachedMessageTaskWithPkgName -- end ", pkg,
                    TAG);
        }
    }

    /**
     * Works like deleteCachedTasksByPackage but removes only tasks matching both pkg and notifyId;
     * an empty pkg returns before any freeze and before the revoke is dispatched.
     */
    public void deleteCachedTasksByNotifyId(final String pkg, final int notifyId, final RevokeMessage revokeMessage) {
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("deleteCachedMessageTaskWithPkgName -- begin ", pkg,
                    TAG);
        }
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        // Same lock sizing as the package purge: one main count and FREEZE_COUNT worker counts.
        MessageWorkerLock.getInstance().freezeAndRun(1, FREEZE_COUNT, new Runnable() {
            @Override
            public void run() {
                BizMessageWorker.getInstance().removeTasksByNotifyId(pkg, notifyId);
                CommonMessageWorker.getInstance().removeTasksByNotifyId(pkg, notifyId);
                TransmitMessageWorker.getInstance().removeTasksByNotifyId(pkg, notifyId);
                new RevokeMessageProcessor().dispatchRevoke(AppContextHolder.getContext(), revokeMessage);
            }
        });
    }

    public static class Holder {
        public static MessageTaskExecutorPoolsManager INSTANCE = new MessageTaskExecutorPoolsManager();
    }


}
