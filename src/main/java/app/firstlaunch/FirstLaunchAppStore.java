/*
 * Keeps a per-package launch mark, an int 1 stored under the package name, in an MmkvWrapper
 * store. All marks are wiped when the last clear time is not today according to TimeUtil.isToday.
 * markAsLaunched and isLaunched both run that check first, so the first call on a new day starts
 * from an empty list.
 */
package app.firstlaunch;

import app.log.McsLog;
import app.util.TimeUtil;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

public class FirstLaunchAppStore extends MmkvWrapper {

    public static final String TAG = "FirstLaunchAppManager";
    public static final String STORE_NAME = "mmkv_com.heytap.mcs.first.launch_app";
    /**
     * 上一次清除首次启动已启动应用列表时间
     */
    public static final String KEY_LAST_CLEAR_TIME = "last_clear_first_launched_list_time";

    public static FirstLaunchAppStore getInstance() {
        return Holder.getInstance();
    }

    public FirstLaunchAppStore() {
        super(STORE_NAME, 2);
    }

    /**
     * -1 means not yet read; the first check loads the stored value, which is 0 when none was
     * saved.
     */
    public long lastClearTime = -1;

    public void markAsLaunched(String packageName) {
        checkAndClearIfExpired();
        setIntData(packageName, 1);
    }

    /**
     * Reads, clears and stores through the Holder singleton rather than this. After the wipe it
     * records the current time as the new clear time, both in memory and in the store.
     */
    public void checkAndClearIfExpired() {
        if (lastClearTime == -1) {
            lastClearTime = Holder.getInstance().getLastClearTime();
        }
        if (!TimeUtil.isToday(lastClearTime)) {
            Holder.getInstance().clearAll();
            lastClearTime = System.currentTimeMillis();
            Holder.getInstance().setLastClearTime(lastClearTime);
            McsLog.debugTagged(TAG, "checkClearFirstLaunchedAppList :clear");

        }
    }

    /**
     * 应用是否在已启动列表中
     * 1、读取的时候先校验上次清除时间是否为今天，如果不是，则清除已启动应用列表
     * 2、否则，查看列表中是否存在对应的应用
     *
     * @param packageName 应用包名
     * @return true 存在，false 不存在
     */
    public boolean isLaunched(String packageName) {
        checkAndClearIfExpired();
        return contains(packageName);
    }

    /**
     * 获取上一次清除首次启动应用列表的时间
     *
     * @return 时间戳
     */
    public final long getLastClearTime() {
        return getLongData(KEY_LAST_CLEAR_TIME, 0);
    }

    /**
     * 设置上一次清除首次启动应用列表的时间
     *
     * @param time 时间戳
     */
    public final void setLastClearTime(long time) {
        setLongData(KEY_LAST_CLEAR_TIME, time);
    }

    public static class Holder {
        public static final FirstLaunchAppStore INSTANCE = new FirstLaunchAppStore();

        public static FirstLaunchAppStore getInstance() {
            return INSTANCE;
        }
    }
}
