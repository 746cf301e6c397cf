/*
 * Keeps an entry only when FirstLaunchAppStore holds no launch mark for its key; each test may
 * first trigger the store's daily clear.
 */
package app.firstlaunch;

import com.heytap.mcs.biz.appswitch.LaunchAppBean;

import java.util.Map;
import java.util.function.Predicate;

/** 只保留尚未首次启动过的条目 */
public final class NotFirstLaunchedFilter
        implements Predicate<Map.Entry<String, LaunchAppBean>> {

    @Override
    public boolean test(Map.Entry<String, LaunchAppBean> entry) {
        return !FirstLaunchAppStore.Holder.getInstance().isLaunched(entry.getKey());
    }
}
