/*
 * Reads and writes the scatter settings held in ScatterConfigStore. The two setters turn cloud
 * configuration objects into stored JSON and flat values, and the getters read them back with the
 * store's defaults. isScatterConditionMet combines the switch and interval values with a
 * connection time to decide whether scattering applies. The whitelist getter and both setters
 * catch errors and return an empty list or skip the write.
 */
package scatter;

import static scatter.ScatterConfigStore.DEFAULT_COUNT;
import static scatter.ScatterConfigStore.DEFAULT_INTERVAL;
import static scatter.ScatterConfigStore.DEFAULT_SWITCH;
import static scatter.ScatterConfigStore.KEY_SAME_APP_CLIENT_CONFIG;
import static scatter.ScatterConfigStore.KEY_SAME_APP_CLIENT_CONFIG_COUNT;
import static scatter.ScatterConfigStore.KEY_SAME_APP_CLIENT_CONFIG_INTERVAL;
import static scatter.ScatterConfigStore.KEY_SAME_APP_CLIENT_CONFIG_SWITCH;
import static scatter.ScatterConfigStore.KEY_SCATTER_WHITELIST;

import android.text.TextUtils;

import app.log.McsLog;
import app.notification.IntLogHelper;
import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import com.heytap.mcs.config.cloudCtr.StickySameAppClientConfiguration;
import com.heytap.mcs.config.cloudCtr.StickyScatterWhitelistConfiguration;
import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;
import com.heytap.mcs.utils.ListJsonUtils;

import java.util.ArrayList;
import java.util.List;

public class ScatterConfigUtil {
	public static final String TAG = "ScatterConfigUtil";

	/**
	 * 检查应用同包名分散触发条件
	 *
	 * @param lastConnTime 用于比较的时间戳（毫秒）
	 * @return 是否满足分散触发条件
	 */
	public static boolean isScatterConditionMet(long lastConnTime) {
		// 1.检查分散开关
		if (!isSwitchOn()) {
			if (McsLog.isLogEnabled()) {
				McsLog.debugTagged(TAG, "checkScatterCondition: AppScatterSwitch is off");
			}
			return false;
		}

		// 2.检查分散间隔有效性
		int interval = getSameAppClientInterval();
		// A stored interval of 0 or less turns scattering off even when the switch is on.
		if (interval <= 0) {
			if (McsLog.isLogEnabled()) {
				IntLogHelper.logWithInt("checkScatterCondition: StickyScatterInterval is invalid: ", interval, TAG);
			}
			return false;
		}

		// 3.检查时间差是否在合理范围内
		long timeDiff = Math.abs(System.currentTimeMillis() - lastConnTime);
		// Multiplying by 1000L makes the product a long, so large intervals do not overflow int.
		long maxInterval = interval * 1000L;
		if (timeDiff > maxInterval) {
			if (McsLog.isLogEnabled()) {
				McsLog.debugTagged(TAG,
						"checkScatterCondition: time difference " +
								timeDiff + "ms exceeds interval " + maxInterval + "ms");
			}
			return false;
		}

		return true;
	}

	public static boolean isSwitchOn() {
		return ScatterConfigStore.InstanceHolder.getInstance().getBooleanData(KEY_SAME_APP_CLIENT_CONFIG_SWITCH, DEFAULT_SWITCH);
	}

	public static int getSameAppClientCount() {
		return ScatterConfigStore.InstanceHolder.getInstance().getIntData(KEY_SAME_APP_CLIENT_CONFIG_COUNT, DEFAULT_COUNT);
	}

	public static int getSameAppClientInterval() {
		return ScatterConfigStore.InstanceHolder.getInstance().getIntData(KEY_SAME_APP_CLIENT_CONFIG_INTERVAL, DEFAULT_INTERVAL);
	}

	public static List<StickyScatterWhitelistConfiguration.ScatterWhitelistApp> getStickyScatterWhitelist() {
		try {
			String json = ScatterConfigStore.InstanceHolder.getInstance().getStringData(KEY_SCATTER_WHITELIST, "");
			if (McsLog.isLogEnabled()) {
				McsLog.debugTagged(TAG, "getStickyScatterWhitelist = " + json);
			}
			// A missing key and an empty string both give a new empty list; with the null check
			// and the catch below, callers never receive null.
			if (TextUtils.isEmpty(json)) {
				return new ArrayList<>();
			}
			List<StickyScatterWhitelistConfiguration.ScatterWhitelistApp> list = (List<StickyScatterWhitelistConfiguration.ScatterWhitelistApp>) ListJsonUtils.fromJson(json, ListJsonUtils.getListType(StickyScatterWhitelistConfiguration.ScatterWhitelistApp.class));
			return list == null ? new ArrayList<StickyScatterWhitelistConfiguration.ScatterWhitelistApp>() : list;
		} catch (Exception e) {
			if (McsLog.isLogEnabled()) {
				ErrorLogger.logException(e, new StringBuilder("getStickyScatterWhitelist error: "), TAG);
			}
			return new ArrayList<>();
		}
	}

	public static void setStickySameAppClientConfig(StickySameAppClientConfiguration configuration) {
		// A null configuration writes nothing and keeps the values already stored.
		if (configuration == null) {
			return;
		}
		try {
			String json = "";
			// With no data, the values written are empty JSON, switch off, interval 0 and count 0,
			// not the store defaults, so isScatterConditionMet then returns false at its first
			// check.
			boolean enable = false;
			int interval = 0;
			int count = 0;
			if (configuration.getData() != null) {
				json = ListJsonUtils.toJson(configuration.getData());
				enable = configuration.getData().isAppScatterSwitch();
				interval = configuration.getData().getStickyScatterInterval();
				count = configuration.getData().getScatteredAppsCount();
			}
			MmkvWrapper instance = ScatterConfigStore.InstanceHolder.getInstance();
			// The four keys are written one at a time, so an exception partway through leaves the
			// earlier keys already updated.
			instance.setStringData(KEY_SAME_APP_CLIENT_CONFIG, json);
			instance.setBooleanData(KEY_SAME_APP_CLIENT_CONFIG_SWITCH, enable);
			instance.setIntData(KEY_SAME_APP_CLIENT_CONFIG_INTERVAL, interval);
			instance.setIntData(KEY_SAME_APP_CLIENT_CONFIG_COUNT, count);
			if (McsLog.isLogEnabled()) {
				McsLog.debugTagged(TAG, "setStickySameAppClientConfig: " + json);
			}
		} catch (Exception e) {
			if (McsLog.isLogEnabled()) {
				ErrorLogger.logException(e, new StringBuilder("setStickySameAppClientConfig error: "), TAG);
			}
		}
	}

	public static void setStickyScatterWhitelist(StickyScatterWhitelistConfiguration configuration) {
		if (configuration == null) {
			return;
		}
		try {
			// Null data stores an empty string, which getStickyScatterWhitelist reads back as an
			// empty list.
			String json = "";
			if (configuration.getData() != null) {
				json = ListJsonUtils.toJson(configuration.getData());
			}
			ScatterConfigStore.InstanceHolder.getInstance().setStringData(KEY_SCATTER_WHITELIST, json);
			if (McsLog.isLogEnabled()) {
				McsLog.debugTagged(TAG, "setStickyScatterWhitelist: " + json);
			}
		} catch (Exception e) {
			if (McsLog.isLogEnabled()) {
				ErrorLogger.logException(e, new StringBuilder("setStickyScatterWhitelist error: "), TAG);
			}
		}
	}
}
