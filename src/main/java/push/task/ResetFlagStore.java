/*
 * Caches the stored "is_reset" flag in memory, encoding it as -1 (unread), 0 or 1.
 */
package push.task;

import com.heytap.mcs.taldalor.mmkv.AppRegisterStore;

public class ResetFlagStore {

    /** is_reset 标识缓存，-1 表示尚未读取 */
    public volatile int resetFlag = -1;

    public static class InstanceHolder {
        public static ResetFlagStore INSTANCE = new ResetFlagStore();
    }

    public ResetFlagStore() {

    }

    public static ResetFlagStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isReset() {
        if (resetFlag == -1) {
            // An absent key reads as true. Once cached, the store is never read again, so later
            // writes to it are not seen here.
            boolean result = AppRegisterStore.InstanceHolder.INSTANCE.getBooleanValue("is_reset", true);
            resetFlag = result ? 1 : 0;
            return resetFlag == 1;
        } else {
            return resetFlag == 1;
        }

    }

}
