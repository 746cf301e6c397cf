/*
 * Handles connectivity broadcasts on a background thread. If the app has not finished
 * initializing, it either starts initialization or, when device setup is still incomplete, waits
 * for setup and schedules a retry alarm. Once the app is initialized, it refreshes client, carrier
 * and network-status state while holding a wake lock. The receiver keeps no state of its own; the
 * shared state lives in the network and status singletons it updates.
 */
package com.heytap.mcs.init.receiver;

import app.util.WakeupUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.biz.statistics.McsStatConfig;
import com.heytap.mcs.config.runtime.NetWorkStatusTimeLineInfo;
import com.heytap.mcs.hlog.HLogUploadManager;
import com.heytap.mcs.httpdns.HttpDnsCache;
import com.heytap.mcs.init.reveal.InitRevealStrategyManager;
import com.heytap.mcs.utils.ThreadUtils;

import app.log.McsLog;

import network.NetworkApiService;
import app.network2.NetworkUtil;
import app.network2.NetworkAccess;
import app.network2.CarrierUtil;

import connect.NetWorkStatusManager;

import app.push.whitelist.ClientManager;

import app.common.StatisticsExceptionHandler;

import app.launch.PairLog;

import modeswitch.McsDebugger;

import setup.observer.SetupStateObserver;

import app.push.init.McsInitializer;

public class NetReceiver extends BroadcastReceiver {
	private static final String TAG = "NetReceiver";

	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		// Work moves off the broadcast thread, and the runnable captures context and
		// receivedIntent.
		ThreadUtils.executeFixed(new Runnable() {
			@Override
			public void run() {
				// All handling stops once the crash handler says reporting should no longer
				// happen.
				if (!StatisticsExceptionHandler.shouldReport()) {
					McsLog.errorWithLineTag(TAG + "-MCS is not in use due to crash many times !");
					return;
				}

				if (receivedIntent == null) {
					return;
				}

				String action = receivedIntent.getAction();
				if (McsLog.isLogEnabled()) {
					PairLog.logPair(TAG + "--action:", action);
				}
				try {
					// A null action becomes the empty string, so the switch on a String does not
					// throw NullPointerException and falls to default.
					switch (action == null ? "" : action) {
					case ConnectivityManager.CONNECTIVITY_ACTION:
						if (McsLog.logEnabled) {
							McsLog.debugTagged(TAG, "onReceive() action : CONNECTIVITY_ACTION is initialized : BaseApplication.sInited " + BaseApplication.initialized);
						}
						if (!BaseApplication.initialized) {
							// 注册系统设置开机完成广播，等秒针开机完成再进行初始化
							if (SetupStateObserver.isSetupComplete(context)) {
								McsInitializer.getInstance().initialize();
							} else {
								SetupStateObserver.register(context);
								// The alarm gives initialization another chance later while the
								// device is not yet provisioned.
								InitRevealStrategyManager.getInstance()
										.scheduleNextAlarm(InitRevealStrategyManager.RevealReason.DEVICE_NOT_PROVISIONED);
							}
						} else {
							notifyNetworkChange(context);
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					// Any exception from the branches is swallowed here and is logged only when
					// logging is on.
					if (McsLog.logEnabled) {
						McsLog.debug(TAG + "--error:" + e);
					}
				}
			}
		});
	}

	private void notifyNetworkChange(Context context) {
		// The finally block releases this wake lock even if a later step throws.
		WakeupUtil.acquireWakeLock(context.getApplicationContext());
		try {
		ClientManager.getInstance().init();
		// This result is stored once, and the wifi retry, debug status and status update below all
		// reuse it.
		boolean networkChanged = NetworkApiService.checkNetworkChanged(context);

		if(McsLog.isLogOrHLogEnabled()){
			String msg = "hlog donetchange NetworkApiService.getNetworkType(context) " + NetworkApiService.getNetworkType(context)+" NetworkAccess.hasUserAccess(context) "+NetworkAccess.hasUserAccess(context) + NetworkApiService.checkNetworkChanged(context) + " NetWorkStatusManager.getInstance().isNetWorkTypeChanged()"+NetWorkStatusManager.getInstance().isNetWorkTypeChanged();
			McsLog.debugLog(msg);
		}
		if (NetworkUtil.isWifiConnected(context) && networkChanged) {
			HLogUploadManager.getInstance().retryFailedTasksOnWifi();
		}
		if (McsDebugger.isDebugEnabled() ) {
			McsDebugger.putStatus("client ip address", HttpDnsCache.getFormattedHttpUrl());
			McsDebugger.putStatus("statistic ip address", HttpDnsCache.getFormattedStatisticUrl());
			McsDebugger.putStatus("client", "network change:" + networkChanged);
		}
		// When the region flag is set, both flags are false; otherwise each depends only on its
		// own ban setting.
		boolean needOperatorName = !McsRegionUtil.checkRegionFlag(context) && !McsStatConfig.banOperatorName();
		boolean needImsi = !McsRegionUtil.checkRegionFlag(context) && !McsStatConfig.banImsi();
		// The status manager is updated here, before isNetWorkTypeChanged is read for the
		// heartbeat type.
		NetWorkStatusManager.getInstance().updateCurrentNetWorkType(NetworkApiService.networkTypeName, networkChanged);
		CarrierUtil.updateCarrierStatus(context, needOperatorName, needImsi);
		// 7：网络变化且网络类型变化；3：网络变化
		int heatBeatType = NetWorkStatusManager.getInstance().isNetWorkTypeChanged() ? 7 : 3;
		ClientManager.getInstance().onNetworkChanged(heatBeatType);
		String eventStr = NetworkApiService.networkTypeName;
		NetWorkStatusTimeLineInfo.getInstance().addNetChange(eventStr);
		// The name is added to the timeline and then stored as the last network type name.
		NetworkApiService.lastNetworkTypeName = eventStr;
		} finally {
			WakeupUtil.releaseWakeLock();
		}
	}
}
