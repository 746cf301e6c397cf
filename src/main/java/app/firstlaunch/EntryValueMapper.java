/*
 * Maps an entry to its LaunchAppBean; parseConfig uses it as the value mapper when collecting the
 * filtered entries back into a map.
 */
package app.firstlaunch;

import com.heytap.mcs.biz.appswitch.LaunchAppBean;

import java.util.Map;
import java.util.function.Function;

/** 提取 Map.Entry 的 value */
public final class EntryValueMapper
        implements Function<Map.Entry<String, LaunchAppBean>, LaunchAppBean> {

    @Override
    public LaunchAppBean apply(Map.Entry<String, LaunchAppBean> entry) {
        return entry.getValue();
    }
}
