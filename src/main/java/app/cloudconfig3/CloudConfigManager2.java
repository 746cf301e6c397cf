/*
 * Fetches two cloud configs and hands each to a ConfigCallback only when the remote version is
 * newer than the version stored in IpPreferences: the IP list from the main controller under
 * "welsaria_pilot_iplists", and the IP strategy from the secondary controller under "ip_config".
 * The refresh methods read the stored version and pass it to the update methods. Those compare
 * versions once before subscribing and again when the response arrives. After a delivered callback
 * the remote version is saved, so the same version is not delivered twice.
 */
package app.cloudconfig3;

import android.content.SharedPreferences;

import app.iplist.CloudConfigCallback;
import app.iplist.CloudIpCallback;
import app.iplist.IpPreferences;
import app.log3.Logger2;

import com.heytap.nearx.tangramconfig.observable.Scheduler;
import com.heytap.onepush.config.connect.ConfigMapEntity;
import com.heytap.onepush.config.connect.ConfigUploader;
import com.heytap.onepush.config.ip.WelsaRiaPilotIpEntity;

import androidx.annotation.NonNull;

import java.util.List;

import kotlin.Unit;

import tangram.cloudconfig.ConfigCallback;

/**
 * 拉取 ip 列表与 ip 策略云配置，仅在云端版本比本地更新时回调。
 */
public class CloudConfigManager2 {

	public static final String ipListVersionKey = "ip_list_version";
	public static final String ipStrategyVersionKey = "ip_strategy_version";

	//////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////ip列表配置//////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////

	public static int getLocalIpListVersion() {
		// A missing key yields -1, so on first run any remote version of 0 or more counts as
		// newer.
		return IpPreferences.getPreferences().getInt(ipListVersionKey, -1);
	}

	public static int getRemoteIpListVersion() {
		// Reads the version the main controller reports for the IP list code, taking the second
		// component of its result as an int; buildIpListAction reads it again when data arrives.
		return (int) tangram.cloudconfig.CloudConfigManager2.getInstance().getMainCtrl().configCodeVersion("welsaria_pilot_iplists").getSecond();
	}

	public static void saveIpListVersion(int version) {
		SharedPreferences.Editor editor = IpPreferences.getPreferences().edit();
		editor.putInt(ipListVersionKey, version);
		// apply updates the in-memory preferences at once and writes to disk asynchronously.
		editor.apply();
	}

	public static void refreshIpList(final boolean isDebug) {
		// The stored version is the baseline for comparison, and CloudIpCallback(0) receives the
		// delivered entity.
		updateIpListConfig(new CloudIpCallback(0), getLocalIpListVersion(), isDebug);
	}

	public static void updateIpListConfig(@NonNull final ConfigCallback<WelsaRiaPilotIpEntity> callback,
	                                      final int version,
	                                      final boolean isDebug) {
		try {
			final int newVersion = getRemoteIpListVersion();
			// isDebug only bypasses this pre-check; buildIpListAction compares versions again, so
			// the callback still runs only for a newer remote version. Example: with local 3,
			// remote 3 and isDebug true, the data is fetched and then ignored.
			if (isDebug || version < newVersion) {
				// Both subscription and observation use Scheduler.io(); no error handler is passed
				// here, unlike the strategy subscription below.
				tangram.cloudconfig.CloudConfigManager2.getInstance().getMainCtrl().create(PilotIpListApi.class, "welsaria_pilot_iplists", 0).getData()
						.observeOn(Scheduler.io())
						.subscribeOn(Scheduler.io())
						.subscribe(response -> buildIpListAction(version, callback, response));
			} else {
				Logger2.fatalWithTag(TAG, "Pre-ignore welsaria_pilot_iplists, version local: " + version + ", curr: " + newVersion);
			}
		} catch (Throwable e) {
			Logger2.errorWithTagPlain(TAG, "updateIpListConfig e: " + e);
		}
	}

	private static Unit buildIpListAction(int version, ConfigCallback<WelsaRiaPilotIpEntity> callback, WelsaRiaPilotIpEntity response) {
		final int newVersion = getRemoteIpListVersion();
		// The remote version is read again here because it may have changed between subscribing
		// and receiving data.
		if (version < newVersion) {
			callback.callback(response);
			// Saved only after the callback returns, so if the callback throws, the version is not
			// stored and a later refresh fetches the data again.
			saveIpListVersion(newVersion);
		} else {
			Logger2.fatalWithTag(TAG, "Ignore welsaria_pilot_iplists, version local: " + version + ", curr: " + newVersion);
		}
		// The subscribe lambda returns Unit, and null is returned as its value.
		return null;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////网络配置////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////

	public static int getLocalIpStrategyVersion() {
		return IpPreferences.getPreferences().getInt(ipStrategyVersionKey, -1);
	}

	public static void saveIpStrategyVersion(int version) {
		SharedPreferences.Editor editor = IpPreferences.getPreferences().edit();
		editor.putInt(ipStrategyVersionKey, version);
		editor.apply();
	}

	public static void refreshIpStrategy(final boolean isDebug) {
		updateIpStrategyConfig(new CloudConfigCallback(0), getLocalIpStrategyVersion(), isDebug);
	}

	public static void updateIpStrategyConfig(@NonNull final ConfigCallback<List<ConfigMapEntity>> callback,
	                                          final int version,
	                                          final boolean isDebug) {
		try {
			// The strategy version comes from ConfigUploader rather than from the controller used
			// for the request.
			final int newVersion = ConfigUploader.getConfigVersion("ip_config");
			if (isDebug || version < newVersion) {
				tangram.cloudconfig.CloudConfigManager2.getInstance().getSecondaryCtrl().create(IpConfigApi.class, "ip_config", 0).getIpConfigs()
						.observeOn(Scheduler.io()).subscribeOn(Scheduler.io())
						.subscribe(response -> buildIpConfigAction(version, callback, response), new ThrowableHandler(0));
			} else {
				Logger2.fatalWithTag(TAG, "Pre-ignore ip_config, version local: " + version + ", curr: " + newVersion);
			}
		} catch (Throwable e) {
			Logger2.errorWithTagPlain(TAG, "updateIpStrategyConfig e: " + e);
		}
	}

	private static Unit buildIpConfigAction(int version, ConfigCallback<List<ConfigMapEntity>> callback, List<ConfigMapEntity> response) {
		final int newVersion = ConfigUploader.getConfigVersion("ip_config");
		if (version < newVersion) {
			callback.callback(response);
			saveIpStrategyVersion(newVersion);
		} else {
			Logger2.fatalWithTag(TAG, "Ignore ip_config, version local: " + version + ", curr: " + newVersion);
		}
		return null;
	}

	/**
	 * Called by ThrowableHandler; it logs with the same message prefix as the setup catch in
	 * updateIpStrategyConfig.
	 */
	public static Unit logStrategyUpdateError(Throwable e) {
		Logger2.errorWithTagPlain(TAG, "updateIpStrategyConfig e: " + e);
		return null;
	}

	public static final String TAG = "CloudConfigManager";

}
