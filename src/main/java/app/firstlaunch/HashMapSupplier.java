/*
 * Gives Collectors.toMap a new HashMap per collect, so parseConfig's result is a HashMap that
 * onPackageLaunched can remove entries from.
 */
package app.firstlaunch;

import com.heytap.mcs.biz.appswitch.LaunchAppBean;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/** 创建 HashMap<String, LaunchAppBean> 的供给者 */
public final class HashMapSupplier
        implements Supplier<Map<String, LaunchAppBean>> {

    @Override
    public Map<String, LaunchAppBean> get() {
        return new HashMap<>();
    }
}
