/*
 * Returns its argument unchanged; parseConfig uses it as the value mapper, so each bean is stored
 * under its package name.
 */
package app.firstlaunch;

import com.heytap.mcs.biz.appswitch.LaunchAppBean;

import java.util.function.Function;

/** 恒等函数：原样返回 LaunchAppBean */
public final class LaunchAppIdentity
        implements Function<
        LaunchAppBean, LaunchAppBean> {

    @Override
    public LaunchAppBean apply(LaunchAppBean bean) {
        return bean;
    }
}
