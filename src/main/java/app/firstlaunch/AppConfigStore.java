/*
 * Singleton key-value store on MmkvWrapper, opened under CONFIG_STORE_NAME, where
 * FirstLaunchAppManager keeps the first-launch config JSON and its version.
 */
package app.firstlaunch;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

public class AppConfigStore extends MmkvWrapper {
    /**
     * 配置存储名称
     */
    public static final String CONFIG_STORE_NAME = "mmkv_com.heytap.mcs.first.launch.app.config";

    public static AppConfigStore getInstance() {
        return Holder.getInstance();
    }

    /**
     * The JVM initializes Holder once, on first use, so INSTANCE is created lazily and only once.
     */
    public static class Holder {
        public static final AppConfigStore INSTANCE = new AppConfigStore();

        public static AppConfigStore getInstance() {
            return INSTANCE;
        }
    }

    public AppConfigStore() {
        super(CONFIG_STORE_NAME, 2);
    }

}
