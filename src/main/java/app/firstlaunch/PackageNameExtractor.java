/*
 * Maps a bean to getPackageName(); used for the map keys in parseConfig and for the package list
 * in registerPackages.
 */
package app.firstlaunch;

import com.heytap.mcs.biz.appswitch.LaunchAppBean;

import java.util.function.Function;

/** 提取包名的函数对象 */
public final class PackageNameExtractor
        implements Function<LaunchAppBean, String> {

    @Override
    public String apply(LaunchAppBean bean) {
        return bean.getPackageName();
    }
}
