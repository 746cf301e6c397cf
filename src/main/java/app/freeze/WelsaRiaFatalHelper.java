/*
 * Tracks a keep-alive privilege for a third-party app through a cache file: the privilege counts
 * as held while the file exists and is non-empty. keepAlive stores the current timestamp on a
 * background pool, and withdrawKeepAlive deletes the file. checkNetworkAndKeepAlive runs at most
 * one network check per checkIntervalMillis before keeping alive. registerListener ties all of
 * this to WatchDog connection events.
 */
package app.freeze;

import android.os.SystemClock;

import app.context.AppContextHolder;
import app.log3.Logger2;
import app.network3.NetworkChecker;
import app.push.channel.ChannelChecker;
import app.watchdog.WatchDog;

import com.heytap.onepush.connect.ConnectListener;
import com.heytap.onepush.connect.track.EventTracker;
import com.heytap.onepush.connect.tools.ThreadPools;

import java.io.IOException;

import cache.CacheFile;

import timing.TimeUtils;

/**
 * 管理第三方应用的保活权限。
 */
public class WelsaRiaFatalHelper {

	public static class SingletonHolder {
		/**
		 * Holder idiom: the instance, and with it the storage file, is created when getInstance is
		 * first called.
		 */
		public static final WelsaRiaFatalHelper INSTANCE = new WelsaRiaFatalHelper();
	}

	public static WelsaRiaFatalHelper getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * 请求保活，除非已经保活！
	 */
	public void keepAlive(String reason) {
		if (hasKeepAlivePrivilege()) {
			Logger2.warnWithTag(TAG, "Skip allow keep-alive for reason: " + reason + ", because third-part app has kept alive.");
		} else {
			Logger2.warnWithTag(TAG, "keep third-part app alive, reason: " + reason);
			EventTracker.getInstance().onPrivilegeAuthorize(reason);
			// The timestamp written here is the content that makes hasKeepAlivePrivilege return
			// true.
			ThreadPools.executeDefault(() -> writeTimestamp(this));
		}
	}

	/**
	 * 在检查网络的间隔大于{@link #checkIntervalMillis}时才检查网络，否则跳过网络检查！
	 * 优化逻辑，减少频繁的网络检查！
	 *
	 * @param reason 请求保活的理由
	 */
	public void checkNetworkAndKeepAlive(String reason, boolean isNet) {
		if (isNet) {
			if (hasKeepAlivePrivilege()) {
				Logger2.warnWithTag(TAG, "Skip network check for reason: " + reason + ", because third-part app has kept alive.");
			} else {
				final long curElapsed = SystemClock.elapsedRealtime();
				// Example: with lastCheckElapsed -1 the interval is -1 and the check runs. If the
				// last check was 120000 ms ago, 120000 ≤ 300000 and the check is skipped; at
				// 400000 ms it runs again.
				final long intervalElapsed = lastCheckElapsed > 0L ? curElapsed - lastCheckElapsed : -1L;
				if (intervalElapsed > 0L && intervalElapsed <= checkIntervalMillis) {
					Logger2.warnWithTag(TAG, "Skip network check for reason: " + reason + ", Just only after " + TimeUtils.formatDuration(intervalElapsed));
				} else {
					// Recorded before the background check starts, so a check still in progress or
					// one that finds no network also starts the throttle window.
					lastCheckElapsed = curElapsed;
					NetworkChecker.startCheckInBackground(reason, isAvailable -> {
						Logger2.debugWithTag(TAG, "Network Check Completed, isAvailable: " + isAvailable);
						// keepAlive itself checks the privilege again, so a grant that arrives
						// while the check runs is not repeated.
						if (isAvailable) {
							keepAlive(reason);
						}
					});
				}
			}
		} else {
			// With isNet false, both the throttle and the network check are bypassed.
			Logger2.warnWithTag(TAG, "Ignore network check for reason: " + reason);
			keepAlive(reason);
		}
	}

	public void withdrawKeepAlive() {
		if (hasKeepAlivePrivilege()) {
			// Resetting the timestamp lets the next checkNetworkAndKeepAlive run a check at once.
			// This happens only while the privilege is held.
			lastCheckElapsed = -1L;
			Logger2.warnWithTag(TAG, "withdraw third part app keep-alive privilege");
			EventTracker.getInstance().onPrivilegeWithdraw();
			ThreadPools.executeDefault(storage::delete);
		}
	}

	public void registerListener() {
		WatchDog.getInstance().addListener(new ConnectListener() {
			@Override
			public void onStateChanged(String packageName, boolean isAvailable) {
				// Every state change first runs the channel check, then passes the package name as
				// the reason and isAvailable as isNet.
				ChannelChecker.checkChannelIfNeeded(AppContextHolder.getContext(), packageName);
				checkNetworkAndKeepAlive(packageName, isAvailable);
			}

			@Override
			public void onConnected() {
				withdrawKeepAlive();
			}

			@Override
			public void onDisconnected() {
				// ignore
			}

		});
	}

	public boolean hasKeepAlivePrivilege() {
		// 存储文件存在且有内容即视为已保活
		return storage.exists() && storage.length() > 0L;
	}

	private static void writeTimestamp(final WelsaRiaFatalHelper helper) {
		try {
			// Stores epoch milliseconds as a decimal string; an IOException is swallowed, and the
			// file keeps its previous state.
			helper.storage.write(System.currentTimeMillis() + "");
		} catch (IOException ignore) {
		}
	}

	public WelsaRiaFatalHelper() {
	}

	/**
	 * Opened with AppContextHolder.getContext() when the singleton is built.
	 */
	public final CacheFile storage = CacheFile.open(AppContextHolder.getContext(), "welsaria", "fatal");

	/**
	 * -1 means no check since start-up or since the last withdraw.
	 */
	public volatile long lastCheckElapsed = -1L;

	public static final String TAG = "WelsaRiaFatalHelper";

	/**
	 * 300000 ms is five minutes.
	 */
	public static final long checkIntervalMillis = 300000L;

	public static final String allowRevokeKey = "oplus_allow_revoke_anti_freeze"; // 是否允许撤销

}
