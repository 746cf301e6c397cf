/*
 * Tracks whether message work is still running in this process and answers canExitCurrentProcess
 * for the ProcessExitController base class. Five volatile busy flags are each set through a
 * setter, and setting one true calls cancelIdleMsg() while setting it false calls
 * exitCurrentProcessDelay(). Exit is allowed only when every flag is clear, taskCount() is at most
 * zero and no service is bound. notifyCallerExit then starts McsService with an intent. When
 * isLegacyRom() is false and this is the main process, every setter and notifyCallerExit return at
 * once and canExitCurrentProcess refuses exit.
 */
package app.push.dispatch2;

import android.content.Context;
import android.content.Intent;

import app.log.McsLog;
import app.notification.LogHelper;
import app.notify.oplus.OplusNotifyHelper;
import app.push.message.ServiceBindManager;
import app.context.AppContextHolder;
import com.heytap.mcs.base.process.ProcessExitController;
import com.heytap.mcs.service.McsService;

public class MessageProcessStatusManager extends ProcessExitController {

    public MessageProcessStatusManager() {
        super(AppContextHolder.getContext());
    }

    public void setRevokeStatus(Context context, boolean status) {
        // The guard runs before the lock, so in that case the flag keeps its old value and neither
        // cancelIdleMsg nor exitCurrentProcessDelay is called.
        if(!OplusNotifyHelper.isLegacyRom() && AppContextHolder.isMainProcess()) {
            return;
        }
        if (McsLog.isLogEnabled()) {
            LogHelper.logFlag("updateNotificationActionServiceStatus() : ", status, LOG_TAG);
        }
        // This setter shares notificationActionLock with setNotificationActionStatus, so the two
        // exclude each other; the other three setters each use their own lock.
        synchronized (this.notificationActionLock) {
            this.inCheckAndRevokeOverLimitedTask = status;
        }
        if (status) {
            this.cancelIdleMsg();
        } else {
            this.exitCurrentProcessDelay();
        }
    }

    /**
     * Log tag for this manager's LogHelper and McsLog lines; getTag() returns a different string.
     */
    public static final String LOG_TAG = "x";

    /**
     * Holder idiom: the instance is created on the first getInstance() call, under JVM
     * class-initialisation rules.
     */
    public static class MessageProcessStatusManagerHolder {
        public static MessageProcessStatusManager instance = new MessageProcessStatusManager();
    }

    public static MessageProcessStatusManager getInstance() {
        return MessageProcessStatusManagerHolder.instance;
    }

    /**
     * The flags are volatile because canExitCurrentProcess reads them without taking any lock.
     */
    public volatile boolean inNotificationActionService = false;
    public volatile boolean inMessageProcessAction = false;
    public volatile boolean inAlarmMessageProcessAction = false;
    public volatile boolean inNotificationProcessService = false;
    public volatile boolean inCheckAndRevokeOverLimitedTask = false;

    /**
     * Each lock guards only the write to its own flag; the reads in canExitCurrentProcess take
     * none of them.
     */
    public final Object messageProcessLock = new Object();
    public final Object notificationProcessLock = new Object();
    public final Object notificationActionLock = new Object();
    public final Object alarmLock = new Object();

    public void setNotificationProcessStatus(Context context, boolean status) {
        if(!OplusNotifyHelper.isLegacyRom() && AppContextHolder.isMainProcess()) {
            return;
        }
        if (McsLog.isLogEnabled()) {
            LogHelper.logFlag("updateNotificationProcessServiceStatus() : ", status, LOG_TAG);
        }
        synchronized (this.notificationProcessLock) {
            this.inNotificationProcessService = status;
        }
        if (status) {
            this.cancelIdleMsg();
        } else {
            this.exitCurrentProcessDelay();
        }
    }

    public void setMessageProcessStatus(Context context, boolean status) {
        if(!OplusNotifyHelper.isLegacyRom() && AppContextHolder.isMainProcess()) {
            return;
        }
        if (McsLog.isLogEnabled()) {
            LogHelper.logFlag("updateNotificationProcessServiceStatus() : ", status, LOG_TAG);
        }
        synchronized (this.messageProcessLock) {
            this.inMessageProcessAction = status;
        }
        if (status) {
            this.cancelIdleMsg();
        } else {
            this.exitCurrentProcessDelay();
        }
    }

    public void setAlarmMessageStatus(Context context, boolean status) {
        if(!OplusNotifyHelper.isLegacyRom() && AppContextHolder.isMainProcess()) {
            return;
        }

        if (McsLog.isLogEnabled()) {
            LogHelper.logFlag("updateNotificationActionServiceStatus() : ", status, LOG_TAG);
        }
        synchronized (this.alarmLock) {
            this.inAlarmMessageProcessAction = status;
        }
        if (status) {
            this.cancelIdleMsg();
        } else {
            this.exitCurrentProcessDelay();
        }
    }

    public void setNotificationActionStatus(Context context, boolean status) {
        if (!OplusNotifyHelper.isLegacyRom() && AppContextHolder.isMainProcess()) {
            return;
        }

        if (McsLog.isLogEnabled()) {
            LogHelper.logFlag("updateNotificationActionServiceStatus() : ", status, LOG_TAG);
        }
        synchronized (this.notificationActionLock) {
            this.inNotificationActionService = status;
        }
        if (status) {
            this.cancelIdleMsg();
        } else {
            this.exitCurrentProcessDelay();
        }
    }

    @Override
    public boolean canExitCurrentProcess() {
        // When isLegacyRom() is false, the main process is never reported as ready to exit.
        if(!OplusNotifyHelper.isLegacyRom() && AppContextHolder.isMainProcess()) {
            return false;
        }
        boolean hasActiveBindings = ServiceBindManager.getInstance().hasBoundService();
        // Example: with all flags false and taskCount() 0, idle is true, yet one bound service
        // (hasBoundService true) still makes canExit false.
        boolean idle = !this.inNotificationActionService && !this.inMessageProcessAction && !this.inAlarmMessageProcessAction && !this.inNotificationProcessService && !this.inCheckAndRevokeOverLimitedTask && this.taskCount() <= 0;
        boolean canExit = idle && !hasActiveBindings;
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(LOG_TAG, "canExitCurrentProcess() Message Deal Process : " + canExit + " hasActiveBindings:" + hasActiveBindings + " mIsInNotificationActionService:" + this.inNotificationActionService + " mIsInMessageProcessAction:" + this.inMessageProcessAction + " mIsInAlarmMessageProcessAction:" + this.inAlarmMessageProcessAction + " mISInCheckAndRevokeOverLimitedTask:" + this.inCheckAndRevokeOverLimitedTask + " taskCount:" + taskCount());
        }
        return canExit;
    }

    @Override
    public String getTag() {
        return "MessageProcessServiceStatusManager";
    }

    @Override
    public void notifyCallerExit() {
        if (!OplusNotifyHelper.isLegacyRom() && AppContextHolder.isMainProcess()) {
            return;
        }

        // The intent carries message=4116 and is started only when mContext is non-null.
        Intent intent = new Intent(this.mContext, McsService.class);
        intent.putExtra("message", 4116);
        if (this.mContext != null) {
            this.mContext.startService(intent);
        }
    }
}
