/*
 * Maps an entry to its package-name key; parseConfig uses it as the key mapper when collecting the
 * filtered entries back into a map.
 */
package app.firstlaunch;

import com.heytap.mcs.biz.appswitch.LaunchAppBean;

import java.util.Map;
import java.util.function.Function;

/** 提取 Map.Entry 的 key */
public final class EntryKeyMapper
        implements Function<Map.Entry<String, LaunchAppBean>, String> {

    @Override
    public String apply(Map.Entry<String, LaunchAppBean> entry) {
        return entry.getKey();
    }
}
