/*
 * Single shared entry point that passes a notification count to
 * NotifiPermissionManager.setLimitType and reads one back from its getSavedMode; it keeps no state
 * of its own.
 */
package notifypermission;

import com.heytap.mcs.addition.notifi.NotifiPermissionManager;

/**
 * 通知条数
 */
public class NotifyCountManager {

    /**
     * 更新通知数量
     */
    public void setCount(int count) {
        NotifiPermissionManager.getInstance().setLimitType(count);
    }
    public int getCount() {
        return NotifiPermissionManager.getInstance().getSavedMode();
    }

    public NotifyCountManager() {
    }

    /**
     * Holder class: INSTANCE is created when getInstance first touches it, and JVM class
     * initialisation makes that creation happen once even across threads.
     */
    public static class InstanceHolder {
        public static final NotifyCountManager INSTANCE = new NotifyCountManager();
    }

    /**
     * 保持单例
     */
    public static NotifyCountManager getInstance() {
        return NotifyCountManager.InstanceHolder.INSTANCE;
    }
}
