/*
 * Merge function for Collectors.toMap: when two beans share a key, the later bean is kept and the
 * earlier dropped.
 */
package app.firstlaunch;

import com.heytap.mcs.biz.appswitch.LaunchAppBean;

import java.util.function.BinaryOperator;

/** 键冲突时保留最新的 LaunchAppBean */
public final class KeepLastMerger
        implements BinaryOperator<LaunchAppBean> {

    @Override
    public LaunchAppBean apply(LaunchAppBean existing, LaunchAppBean latest) {
        return latest;
    }
}
