/*
 * Provides one lazily created, shared handle to a separate key-value store file opened through the
 * base class, adding no accessors of its own.
 */
package app.event.config;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

/**
 * @Descrip app 启动白名单
 */
public class LaunchWhiteListConfig extends MmkvWrapper {
    public static final int MAX_COUNT = 40;
    public static final String FILE_NAME = "mmkv_com.heytap.mcs.app.launch.white.config";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile LaunchWhiteListConfig instance;

    public LaunchWhiteListConfig() {
        super(FILE_NAME, 2);
    }

    public static LaunchWhiteListConfig getInstance() {
        if (null == instance) {
            synchronized (LaunchWhiteListConfig.class) {
                if (null == instance) {
                    instance = new LaunchWhiteListConfig();
                }
            }
        }
        return instance;
    }
}
