/*
 * Defines the keys and defaults of the scatter settings. Gives one shared MmkvWrapper bound to a
 * single named store, so all readers and writers see the same data.
 */
package scatter;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

public class ScatterConfigStore extends MmkvWrapper {
	/**
	 * Changing this name sends reads and writes to a different store, so values saved under the
	 * old name are no longer seen.
	 */
	public static final String MMKV_NAME = "mmkv_com.heytap.mcs.scatter.config";

	// 分散配置的白名单
	public static final String KEY_SCATTER_WHITELIST = "sticky_scatter_whitelist";

	// 控制同系列客户端分散连接的总开关
	public static final String KEY_SAME_APP_CLIENT_CONFIG_SWITCH = "sticky_same_app_client_config_switch";
	// 默认值为 true
	public static final boolean DEFAULT_SWITCH = true;

	// 同系列客户端分散连接的间隔，单位是秒
	public static final String KEY_SAME_APP_CLIENT_CONFIG_INTERVAL = "sticky_same_app_client_config_interval";
	// 默认值为 3600 秒，即1小时
	public static final int DEFAULT_INTERVAL = 3600;

	// 同系列中最多允许的在线客户端数量
	public static final String KEY_SAME_APP_CLIENT_CONFIG_COUNT = "sticky_same_app_client_config_count";
	// 默认值为 1
	public static final int DEFAULT_COUNT = 1;

	// 同系列客户端分散配置的JSON
	public static final String KEY_SAME_APP_CLIENT_CONFIG = "sticky_same_app_client_config";

	public ScatterConfigStore() {
		super(MMKV_NAME, 2);
	}

	public static ScatterConfigStore getInstance() {
		return InstanceHolder.getInstance();
	}

	/**
	 * The JVM initializes this holder on first use, so INSTANCE is created once and lazily,
	 * without explicit locking.
	 */
	public static class InstanceHolder {
		public static final ScatterConfigStore INSTANCE = new ScatterConfigStore();

		public static ScatterConfigStore getInstance() {
			return INSTANCE;
		}
	}
}
