/*
 * Keeps a single wakeup alarm that starts RevealInitService to retry initialization while the app
 * is not yet initialized. scheduleNextAlarm records the reason, increments scheduledCount and
 * builds the PendingIntent, and calculateNextAlarmInterval turns the count into a delay. Only one
 * alarm exists at a time: a non-null mPendingIntent blocks new scheduling, so a caller wanting the
 * next retry must call releaseAlarm first. checkAndReleaseAlarmIfNeeded also resets the count, so
 * the backoff starts over.
 */
package com.heytap.mcs.init.reveal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.deepthinker.IntLogAppender;

import logging.BoolLogAppender;

import app.log.McsLog;

import app.deepsleep.DeepSleepManager;

import app.util.AlarmScheduler;

/**
 * 初始化预约策略管理器
 * <p>
 * 预约初始化策略：
 * - 基础间隔30分钟
 * - 每次递增5分钟
 * - 最大间隔2小时
 */
public class InitRevealStrategyManager {

	private static final String TAG = "a";

	/** 基础预约间隔：30分钟 = 1800000ms */
	private static final long BASE_ALARM_INTERVAL = 30 * 60 * 1000L;

	/** 最大预约间隔：120分钟 = 7200000ms */
	private static final long MAX_RETRY_INTERVAL = 120 * 60 * 1000L;

	/** 每次递增间隔：5分钟 = 300000ms */
	private static final long RETRY_STEP_INTERVAL = 5 * 60 * 1000L;

	private static final int REQUEST_CODE = 0x164;

	/** 预约启动原因 Extra Key */
	public static final String EXTRA_REVEAL_REASON = "reveal_reason";

	/** 预约启动原因 */
	public @interface RevealReason {
		int NETWORK_UNAVAILABLE = 1;
		int DEVICE_NOT_PROVISIONED = 2;
	}

	private static class SingletonHolder {
		private static InitRevealStrategyManager INSTANCE = new InitRevealStrategyManager();
	}

	private AlarmManager alarmManager;

	/**
	 * Set by scheduleNextAlarm and cleared only by releaseAlarm; while it is non-null,
	 * scheduleNextAlarm creates no new alarm.
	 */
	private volatile PendingIntent mPendingIntent;

	/** 已预约次数，用于计算递增间隔 */
	private volatile int scheduledCount = 0;

	/** 上次预约启动的原因 */
	private volatile int lastRevealReason = -1;

	private final Context context;

	public static InitRevealStrategyManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * If getAppContext returns null, alarmManager stays null and every scheduleNextAlarm call
	 * returns at its first check.
	 */
	private InitRevealStrategyManager() {
		context = BaseApplication.getAppContext();
		if (context != null) {
			alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			if (McsLog.isLogEnabled()) {
				McsLog.debugTagged(TAG, "InitRevealStrategyManager: initialized with context and alarmManager");
			}
		} else {
			if (McsLog.isLogEnabled()) {
				McsLog.debugTagged(TAG, "InitRevealStrategyManager: context is null, alarmManager not initialized");
			}
		}
	}

	/**
	 * 安排下一次预约初始化
	 *
	 * @param reason 网络不可用或设备未开机
	 */
	public void scheduleNextAlarm(
			@RevealReason int reason) {
		if (context == null || alarmManager == null) {
			if (McsLog.isLogEnabled()) {
				McsLog.debugTagged(TAG, "scheduleNextAlarm: context or alarmManager is null");
			}
			return;
		}

		// Once the app is initialized no alarm is needed, so any pending one is cancelled and the
		// count reset.
		if (BaseApplication.isInitialized()) {
			if (McsLog.isLogEnabled()) {
				McsLog.debugTagged(TAG, "scheduleNextAlarm: already inited, skip");
			}
			checkAndReleaseAlarmIfNeeded();
			return;
		}

		if (mPendingIntent != null) {
			if (McsLog.isLogEnabled()) {
				McsLog.debugTagged(TAG, "scheduleNextAlarm: alarm already exists, skip creating new one");
			}
			return;
		}

		// The count is incremented before the interval is computed, so the first alarm uses 30 +
		// 1*5 = 35 minutes.
		this.lastRevealReason = reason;
		scheduledCount++;

		Intent service = new Intent(context, RevealInitService.class);
		service.setPackage(context.getPackageName());
		// This value must match the type RevealInitService checks, or the service stops without
		// acting.
		service.putExtra("message", 4122);
		service.putExtra(EXTRA_REVEAL_REASON, reason);
		mPendingIntent = PendingIntent.getService(context.getApplicationContext(), REQUEST_CODE, service, AlarmScheduler.getPendingIntentFlags());

		long alarmInterval = calculateNextAlarmInterval();
		if (alarmManager != null) {
			// Uses elapsed time since boot, which keeps counting during sleep, and wakes the
			// device; the 10-second window lets the system fire it anywhere from the computed time
			// to ten seconds later.
			alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarmInterval, 10 * 1000, mPendingIntent);
		}

		if (McsLog.isLogEnabled()) {
			IntLogAppender.log(new StringBuilder("scheduleNextAlarm: scheduled in ").append(alarmInterval / 60000)
					.append(" minutes, count="), scheduledCount, TAG);
		}
	}

	/**
	 * 检查并释放预约定时器
	 * <p>
	 * 释放定时器并重置已预约次数
	 */
	public void checkAndReleaseAlarmIfNeeded() {
		if (McsLog.isLogEnabled()) {
			BoolLogAppender.log(new StringBuilder("checkAndReleaseAlarmIfNeeded: checking alarm status, mPendingIntent="), mPendingIntent != null, TAG);
		}
		// The count is reset only here and not in releaseAlarm, so a release followed by a new
		// schedule keeps growing the interval.
		releaseAlarm();
		scheduledCount = 0;
		if (McsLog.logEnabled) {
			McsLog.debugTagged(TAG, "checkAndReleaseAlarmIfNeeded: alarm released, scheduledCount reset to 0");
		}
	}

	/**
	 * 释放预约定时器
	 */
	public void releaseAlarm() {
		if (alarmManager != null && mPendingIntent != null) {
			alarmManager.cancel(mPendingIntent);
			if (McsLog.isLogEnabled()) {
				McsLog.debugTagged(TAG, "releaseAlarm: alarm cancelled");
			}
		} else {
			if (McsLog.isLogEnabled()) {
				McsLog.debugTagged(TAG, "releaseAlarm: alarmManager or mPendingIntent is null, skip cancel");
			}
		}
		// Cleared even when alarmManager is null, so a later scheduleNextAlarm is not blocked by a
		// stale reference.
		if (mPendingIntent != null) {
			mPendingIntent = null;
			if (McsLog.isLogEnabled()) {
				McsLog.debugTagged(TAG, "releaseAlarm: mPendingIntent set to null");
			}
		}
	}

	/**
	 * 获取上次预约启动的原因
	 */
	public int getLastRevealReason() {
		return lastRevealReason;
	}

	/**
	 * 计算下一次预约的间隔时间
	 * <p>
	 * 如果处于深度休眠，直接使用最大间隔
	 * 否则使用 30 + (scheduledCount * 5) 分钟
	 * 最大不超过 120 分钟
	 */
	private long calculateNextAlarmInterval() {
		if (DeepSleepManager.getInstance().isDeepSleepStatus(System.currentTimeMillis())) {
			if (McsLog.isLogEnabled()) {
				McsLog.debugTagged(TAG, "calculateNextAlarmInterval: deep sleep status, return MAX_RETRY_INTERVAL");
			}
			return MAX_RETRY_INTERVAL;
		}

		// Example: scheduledCount 18 gives 30 + 90 = 120 minutes, which is still allowed; 19 gives
		// 125 and is capped to 120.
		long interval = BASE_ALARM_INTERVAL + (scheduledCount * RETRY_STEP_INTERVAL);
		if (interval > MAX_RETRY_INTERVAL) {
			if (McsLog.isLogEnabled()) {
				McsLog.debugTagged(TAG, "calculateNextAlarmInterval: interval exceeds MAX_RETRY_INTERVAL, use MAX_RETRY_INTERVAL");
			}
			interval = MAX_RETRY_INTERVAL;
		} else {
			if (McsLog.isLogEnabled()) {
				IntLogAppender.log(new StringBuilder("calculateNextAlarmInterval: calculated interval=").append(interval / 60000)
						.append(" minutes, scheduledCount="), scheduledCount, TAG);
			}
		}
		return interval;
	}

	/**
	 * 设置上次预约启动原因
	 */
	public void setLastRevealReason(int reason) {
		this.lastRevealReason = reason;
	}
}
