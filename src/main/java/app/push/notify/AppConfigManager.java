/*
 * Caches per-package, per-user push configuration records in memory and uses them to decide
 * whether a notification may be shown. Records are keyed by package name and user id. Reads fall
 * back to a merged database record when an entry is missing or has no register id, while the
 * update methods create entries in place. The check methods apply, in turn, the app-notification
 * verification and push status, then the notification type and weekly time window, then a per-day
 * display cap whose counter is written back to the database on a worker thread. Changes to the map
 * and to records happen inside the shared lock object.
 */
package app.push.notify;

import android.content.Context;
import android.text.TextUtils;


import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.opush.model.appconfig.AppConfigBean;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.utils.ThreadUtils;
import app.config7.ConfigManager;
import app.db2.AppServiceDbUtil;
import app.card.StringFormatter;
import app.log.McsLog;
import app.notification.StringLogHelper;
import packageutil.PackageHelper;
import app.util.TimeUtil;

import java.util.Calendar;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigManager {
	public final static String LOG_TAG = "u";
	public final static String KEY_SEPARATOR = "#";
	public static final int DEFAULT_MINUTES = 60;

	public final Context context;
	/**
	 * Keyed by buildConfigKey; the update methods may create entries here before any database
	 * load, and getAppConfig replaces entries that lack a register id.
	 */
	public LinkedHashMap<String, AppConfigBean> appConfigs = new LinkedHashMap<String, AppConfigBean>();
	/**
	 * Guards record creation, reloads and display-count changes; every method here that changes
	 * appConfigs or a record takes it.
	 */
	public final Object lock = new Object();

	/**
	 * displayNumber value that turns off the per-day cap in updateDisplayCount.
	 */
	public static final int NO_LIMIT = -1;

	/**
	 * Parses a JSON window with weekDays, startHour, startMin, endHour and endMin. An empty string
	 * or any parse error allows the push; otherwise it is allowed only on a listed weekday inside
	 * the window.
	 */
	public static boolean isPushTimeAllowed(String pushTimeRange){

		if(TextUtils.isEmpty(pushTimeRange))
			return true;

		try {
			JSONObject jsonObject = new JSONObject(pushTimeRange);
			String weekDays = jsonObject.getString("weekDays");
			int startHour = jsonObject.getInt("startHour");
			int startMin = jsonObject.getInt("startMin");
			int endHour = jsonObject.getInt("endHour");
			int endMin = jsonObject.getInt("endMin");

			//check date
			Calendar calendar=Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this index runs from 0 to 6
			// and is matched as a substring of weekDays, e.g. "12345" matches Monday to Friday.
			int weekIndex = calendar.get(Calendar.DAY_OF_WEEK)-1;
			if(McsLog.isLogEnabled()){
				McsLog.debug("checkPushTime--weekIndex:"+weekIndex);
			}
			if(weekDays.contains("" + weekIndex)){
				//check time of day
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int min = calendar.get(Calendar.MINUTE);

				// Times become minutes of the day and both bounds are inclusive: a 09:30 to 18:00
				// window gives 570 to 1080, so 12:15 (735) passes and 18:01 (1081) does not.
				int nowValue = 60*hour + min;
				int startValue = 60*startHour+startMin;
				int endValue = 60*endHour+endMin;
				if((startValue <= nowValue) && (nowValue <= endValue)){
					return true;
				}
			}
		} catch (JSONException e) {
		       McsLog.errorWithLineTag("setMessageAlarm--" + e.getMessage());
		       // Missing keys or malformed JSON end up here and allow the push instead of blocking
		       // it.
		       return true;
		}

		return false;
	}

	/**
	 * Holder class: INSTANCE is built with the application context only when getInstance first
	 * touches it.
	 */
	public static class InstanceHolder{
		public static AppConfigManager INSTANCE  = new AppConfigManager(BaseApplication.getAppContext());
	}

	public static AppConfigManager getInstance(){
		return InstanceHolder.INSTANCE;
	}

	public AppConfigManager(Context context) {
		this.context = context;
	}

	/**
	 * Returns false only when the message asks for app notification verification and the config
	 * exists with push status 2, and records a statistic in that case; a null config passes.
	 */
	public boolean checkUserPushDisabled(Context context, NotificationMessage2 message, AppConfigBean appConfig) {
		if(!message.isAppNotificationVerify()) {
			return true;
		}
		if (appConfig != null && appConfig.getPushStatus() == 2) {
			StatisticUtil.statisticMessageWithUser(context, message, "3210",message.getNotifyChannel());
			return false;
		}
		return true;
	}

	/**
	 * 统一的推送配置控制，包括PUSH状态和时间段限制
	 *
	 * @param context
	 * @param message
	 * @param appConfig
	 * @return true: 允许推送 false: 不允许推送
	 */
	public boolean checkNotifyRestriction(Context context, NotificationMessage2 message,
			AppConfigBean appConfig) {

		// A null config imposes no restriction. A non-zero notificationType blocks before the time
		// window is checked, and each block records its own statistic code.
		if (appConfig != null) {
			if (appConfig.notificationType != 0) {
				StatisticUtil.statisticMessageException(context, message, "7");
				return false;
			}

			if (!isPushTimeAllowed(appConfig.pushTime)){
				StatisticUtil.statisticMessageException(context, message, "8");
				return false;
			}
		}

		return true;
	}

	public boolean checkDisplayLimit(Context context, NotificationMessage2 message,
			AppConfigBean appConfig) {
		boolean ret = true;

		long createTime = 0;

		// show type 0 counts against the message's create time, others against the current time
		if (message.getShowType() == 0) {
			createTime = message.getCreateTime();
		} else {
			createTime = System.currentTimeMillis();
		}

		// False means the day's cap was already reached, and the counter is left unchanged.
		if (!updateDisplayCount(context, appConfig, message.getDisplayNumber(), createTime)) {
			ret = false;
			StatisticUtil.statisticMessage(context, message, "3205");
		}

		return ret;
	}

	/**
	 * 验证展示次数限制
	 */
	public boolean updateDisplayCount(Context context, AppConfigBean appConfig, int displayNumber,
			long createTime) {

		String notifiedTime = null;

		// Counting is per calendar day of createTime, so with show type 0 a message created on an
		// earlier day counts against that day, not today.
		notifiedTime = TimeUtil.formatDate(createTime, "yyyyMMdd");

		// A null config skips counting entirely and allows the display.
		if (appConfig != null) {
			if (McsLog.isLogEnabled()) {
				McsLog.debug(new StringBuilder("AppConfigManager display number : ").append(displayNumber).append("NotifiedAmount : ")
						.append(appConfig.getDisplayCount()).append("  notifiedTime : ")
						.append(notifiedTime).append("  lastNotifiedTime : ")
						.append(appConfig.getLastNotifiedDate()).toString());
			}
			synchronized (lock) {
				// The first display on a new day resets the count to 1 and is allowed without
				// comparing against displayNumber. Later displays that day are capped: with
				// displayNumber 3, counts 1 and 2 step up to 2 and 3, and a count of 3 returns
				// false.
				if(!notifiedTime.equals(appConfig.getLastNotifiedDate())){
					appConfig.setDisplayCount(1);
					appConfig.setLastNotifiedDate(notifiedTime);
				}else{
					if (NO_LIMIT != displayNumber &&
							appConfig.getDisplayCount() >= displayNumber) {
						return false;
					}
					appConfig.setDisplayCount(appConfig.getDisplayCount() + 1);
				}

				// Persistence runs on a worker thread without the lock and writes the shared
				// record's state as it is when the task runs.
				ThreadUtils.executeFixed(new Runnable() {

							@Override
							public void run() {
								AppServiceDbUtil.updateAppConfig(context, appConfig);
							}

						});
			}
		}

		return true;
	}

	/**
	 * 功能描述:通知是否只提示一次
	 * */
	public boolean isAlertOnlyOnce() {
		return ConfigManager.getInstance().getBooleanOrDefault("alertOnlyOnceSwitch", false);
	}

	public AppConfigBean getAppConfig(String packageName,int userId) {
		AppConfigBean appConfig = null;
		// Returns null for an empty package name.
		if((null == appConfigs) || TextUtils.isEmpty(packageName)){
			return appConfig;
		}
		String tmpKey = buildConfigKey(packageName, userId);
		if(McsLog.isLogEnabled()){
			StringLogHelper.logConcatenated("getAppConfigBean with searchKey = ", tmpKey, LOG_TAG);
		}
		appConfig = appConfigs.get(tmpKey);

		// A cached record is reused only when it has a register id. Otherwise the merged database
		// record, loaded with a flag that is true when the cached version code exceeds 1013,
		// replaces the cache entry.
		synchronized (lock) {
			if ((null == appConfig)
					|| TextUtils.isEmpty(appConfig.getRegisterId())) {

				appConfig = AppServiceDbUtil.getMergedAppConfig(packageName, "",
						PackageHelper.getCachedVersionCode(context) > 1013, userId);
				if (null != appConfigs) {
					appConfigs.put(tmpKey, appConfig);
				}
			}
		}
		return appConfig;
	}

	/**
	 * Returns an empty string for an empty package name or when no config is found; otherwise
	 * returns the register id of the record that getAppConfig returns, which may have just been
	 * reloaded from the database.
	 */
	public String getRegisterId(String packageName, int userId) {
        if ((null != appConfigs) && !TextUtils.isEmpty(packageName)) {
            AppConfigBean appConfig = getAppConfig(packageName, userId);
            if (null != appConfig) {
                return appConfig.getRegisterId();
            }
        }
		return "";

	}

	/**
	 * Keys look like packageName#userId, e.g. pkg.a with user 0 gives pkg.a#0.
	 */
	public final String buildConfigKey(String packageName, int userId) {
		return packageName + KEY_SEPARATOR + userId;
	}


	public void clear() {
	}

	/**
	 * Creates the cache entry if needed, then applies only the fields given: "NONE" for time or
	 * registerId, and -1280 for pushStatus, leave the stored value unchanged. Nothing is written
	 * to the database here.
	 */
	public void updatePushSettingStatus(String packageName, int pushStatus, String time,
			String registerId, int userId) {

		if (McsLog.isLogEnabled()) {
			McsLog.debugTagged(LOG_TAG, StringFormatter.format("updateAppPushSettingStatus : packageName --",
					packageName, " pushStatus -- ", pushStatus, " time:").append(time)
					.append(" registerID-- ").append(registerId).toString());
		}

		if ((null == appConfigs) || TextUtils.isEmpty(packageName)) {
			return;
		}

		String tmpKey = buildConfigKey(packageName, userId);
		AppConfigBean appConfig = appConfigs.get(tmpKey);
		synchronized (lock) {
			// A new entry has no register id unless one is passed, so the next getAppConfig call
			// still reloads it from the database.
			if (null == appConfig) {
				appConfig = new AppConfigBean();
				appConfig.appPackage = packageName;
				appConfig.userId = userId;
				appConfigs.put(tmpKey, appConfig);
			}

			if(!TextUtils.equals("NONE", time)){
				appConfig.setPushTime(time);
			}

			if(!TextUtils.equals("NONE", registerId)){
				appConfig.setRegisterId(registerId);
			}

			if(-1280 != pushStatus){
				appConfig.setPushStatus(pushStatus);
			}

		}
	}

	/**
	 * Like updatePushSettingStatus, but always overwrites the push status and touches no other
	 * field.
	 */
	public void updatePushStatus(String packageName, int pushStatus,int userId) {
		if ((null == appConfigs) || TextUtils.isEmpty(packageName)) {
			return;
		}

		String tmpKey = buildConfigKey(packageName, userId);
		AppConfigBean appConfig = appConfigs.get(tmpKey);
		synchronized (lock) {
			if (null == appConfig) {
				appConfig = new AppConfigBean();
				appConfig.appPackage = packageName;
				appConfig.userId = userId;
				appConfigs.put(tmpKey, appConfig);
			}

			appConfig.setPushStatus(pushStatus);
		}
	}
}
