/*
 * Handles the alarm started by InitRevealStrategyManager. It ignores null or foreign intents and
 * cancels the retry if the app is already initialized; otherwise it checks setup state and then
 * the network. With setup complete and a network, it starts initialization and reports an event
 * carrying the reveal reason. Otherwise it releases the old alarm and schedules the next one with
 * the matching reason. Every path ends in stopSelf.
 */
package com.heytap.mcs.init.reveal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;

import app.network2.NetworkUtil;

import app.notification.IntLogHelper;
import app.notification.LogHelper;

import app.log.McsLog;

import setup.observer.SetupStateObserver;

import app.push.init.McsInitializer;

import org.json.JSONObject;

/**
 * 初始化化预约执行服务
 */
public class RevealInitService extends Service {

	private static final String TAG = "RevealInitService";

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only works through start commands.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// dealCommand runs synchronously within this call, and the return value is whatever the
		// base Service implementation returns.
		dealCommand(intent);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (McsLog.isLogEnabled()) {
			McsLog.debugTagged(TAG, "onDestroy() .");
		}
	}

	private void dealCommand(Intent intent) {
		if (intent == null) {
			if (McsLog.isLogEnabled()) {
				McsLog.debugTagged(TAG, "dealCommand: intent is null");
			}
			stopSelf();
			return;
		}

		// 检查 intent 是否是预约启动的初始化类型
		int type = intent.getIntExtra("message", 4096);
		if (type != 4122) {
			if (McsLog.isLogEnabled()) {
				IntLogHelper.logWithInt("dealCommand: not reveal init type, type=", type,TAG);
			}
			stopSelf();
			return;
		}

		if (McsLog.isLogEnabled()) {
			McsLog.debugTagged(TAG, "dealCommand: received reveal init alarm");
		}

		// Double check 避免重复执行
		if (BaseApplication.isInitialized()) {
			if (McsLog.logEnabled) {
				McsLog.debugTagged(TAG, "dealCommand: already inited, cancel alarm");
			}
			InitRevealStrategyManager.getInstance().checkAndReleaseAlarmIfNeeded();
			stopSelf();
			return;
		}

		// 第二次检测：是否开机设置完成了
		boolean isDeviceProvisioned =
				SetupStateObserver.isSetupComplete(getApplicationContext());
		if (McsLog.logEnabled) {
			LogHelper.logFlag("dealCommand: isDeviceProvisioned=", isDeviceProvisioned, TAG);
		}

		if (!isDeviceProvisioned) {
			if (McsLog.logEnabled) {
				McsLog.debugTagged(TAG, "dealCommand: device not provisioned, register observer and schedule next alarm");
			}
			SetupStateObserver.register(getApplicationContext());
			// 释放旧定时器并安排下一次初始化
			InitRevealStrategyManager.getInstance().releaseAlarm();
			InitRevealStrategyManager.getInstance()
					.scheduleNextAlarm(InitRevealStrategyManager.RevealReason.DEVICE_NOT_PROVISIONED);
			stopSelf();
			return;
		}

		// 第三次检测：网络是否可用
		boolean hasNetwork = NetworkUtil.isNetworkConnected(getApplicationContext());
		if (McsLog.logEnabled) {
			LogHelper.logFlag("dealCommand: hasNetwork=", hasNetwork, TAG);
		}
		if (hasNetwork) {
			if (McsLog.logEnabled) {
				McsLog.debugTagged(TAG, "dealCommand: network available, trigger initialization");
			}
			McsInitializer.getInstance().initialize();

			// 上报 initByRevealStrategy 事件
			int revealReason = intent.getIntExtra(InitRevealStrategyManager.EXTRA_REVEAL_REASON, -1);
			EventModel.Builder builder = new EventModel.Builder(getApplicationContext());
			builder.logTag("10001");
			builder.eventName("app_tech_event");
			builder.appendKey("scene_type", "init_by_reveal");
			try {
				// If building the JSON fails, the error is logged and the event is still sent
				// without scene_content.
				JSONObject jsonObject = new JSONObject();
				jsonObject.putOpt("reveal_reason", String.valueOf(revealReason));
				builder.appendKey("scene_content", jsonObject.toString());
				if (McsLog.isLogOrHLogEnabled()) {
					if (McsLog.isLogOrHLogEnabled()) {
						McsLog.debugLogTagged(RevealInitService.TAG, "dealCommand -- jsonObject :" + jsonObject.toString());
					}
				}
			} catch (Exception e) {
				if (McsLog.isLogOrHLogEnabled()) {
					McsLog.debugLogTagged(RevealInitService.TAG, "dealCommand -- " + e.toString());
				}
			}
			builder.packageName(getPackageName());
			OplusStatistics.onCommon(getApplicationContext(), builder);
			if (McsLog.logEnabled) {
				IntLogHelper.logWithInt("dealCommand: reported initByRevealStrategy event, reveal_reason=", revealReason,TAG);
			}
		} else {
			if (McsLog.logEnabled) {
				McsLog.debugTagged(TAG, "dealCommand: network unavailable, schedule next alarm");
			}
			// 释放旧定时器并安排下一次初始化
			InitRevealStrategyManager.getInstance().releaseAlarm();
			InitRevealStrategyManager.getInstance()
					.scheduleNextAlarm(InitRevealStrategyManager.RevealReason.NETWORK_UNAVAILABLE);
		}

		stopSelf();
	}
}
