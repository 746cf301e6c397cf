/*
 * Decides when to ask the server to mark app badges for a configured list of packages, triggered
 * whenever the launcher package is entered. register installs a launch listener with
 * AppLaunchObserverManager, and that listener calls requestBadgeCovert. requestBadgeCovert runs a
 * chain of gates: minimum interval, request count limit, installed apps, badge count range, no
 * existing badge message, and time window. Each gate that stops the request reports its own
 * failure reason to OplusStatistics. Settings are cached in instance fields loaded from
 * BadgeCovertCloudConfig at construction; updateAppList and updateConfig persist new values first,
 * refresh the fields, then call register again.
 */
package com.heytap.mcs.biz.appswitch.badgecovert;

import app.card.StringFormatter;
import app.callkit.BadgeUtil;
import app.config7.ConfigManager;
import app.event.config.EventFrequencyControl;
import app.log.McsLog;
import app.notification.LogHelper;
import app.database.PushMessageDao;
import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.addition.deepthinker.api.ClientPushNetworkHelper;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.config.ola.ExperimentConfigStore;
import com.heytap.mcs.dependencyregistry.RegisterAppLaunchType;
import com.heytap.mcs.deviceevent.observer.AppLaunchObserverManager;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.oplus.app.OplusAppEnterInfo;
import com.oplus.app.OplusAppExitInfo;
import app.context.AppContextHolder;
import packageutil.PackageUtils;
import service.api.AppEventListener;
import timewindow.TimeWindowChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class BadgeCovertManager {
    public static final String LOG_TAG = "BadgeCovertManager";
    public static final String LAUNCHER_PKG = "com.android.launcher";
    /**
     * Cached result of splitting the badgeCountRange config. It is filled on the first successful
     * getCountRange call and is not reloaded afterwards by this class.
     */
    public String[] countRange = null;
    public static boolean isAppInstalled(String appPkg) {
        return checkAppInstalled(appPkg);
    }

    /**
     * Returns false at the first message whose app id equals appPkg and true otherwise, including
     * when the list is empty.
     */
    public static boolean noMessageForApp(List list, String appPkg) {
        for (Object obj : list) {
            BaseMessage2 message = (NotificationMessage2) obj;
            if (message.getAppId().equals(appPkg)) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(LOG_TAG, "BadgeCovert handleBadgeCovert exits message app=" + appPkg + " message=" + message);
                }
                return false;
            }
        }

        return true;
    }

    /**
     * Callback for the network request. A true result is recorded as success with error code 0,
     * anything else as fail with the returned errCode; both are tagged with the launcher scene and
     * the original request timestamp.
     */
    public static void reportResult(long requestTimestamp, Boolean reqResult, int errCode, String errMsg, String appId) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(LOG_TAG, "BadgeCovert handleBadgeCovert result =" + reqResult + " errCode = " + errCode + " errMsg");
        }

        if (reqResult) {
            OplusStatistics.onDeviceEventSenceAdRequest(BaseApplication.getAppContext(), "launcher", "", "success", 0, appId, requestTimestamp);
        } else {
            OplusStatistics.onDeviceEventSenceAdRequest(BaseApplication.getAppContext(), "launcher", "", "fail", errCode, appId, requestTimestamp);
        }

    }

    public BadgeCovertManager() {
    }

    public static BadgeCovertManager getInstance() {
        return BadgeCovertManager.ManagerHolder.getInstance();
    }

    public boolean observerRegistered = false;
    /**
     * These settings are read from the cloud config and frequency control when the singleton is
     * built. Later store changes reach them only through updateAppList or updateConfig, and
     * lastRequestTime also moves on each sent request.
     */
    public boolean requestSwitch = BadgeCovertCloudConfig.CloudConfigHolder.getInstance().isRequestSwitch();
    public List<String> appList = BadgeCovertCloudConfig.CloudConfigHolder.getInstance().getAppList();
    public int requestLimit = BadgeCovertCloudConfig.CloudConfigHolder.getInstance().getRequestLimit();
    public long internalTime = BadgeCovertCloudConfig.CloudConfigHolder.getInstance().getInternalTime();
    public long lastRequestTime = EventFrequencyControl.getInstance().getLastRequestTime("badge_covert");

    /**
     * Gates run in order: switch, deeplink support, non-empty app list. Only the switch-off path
     * removes an earlier registration, so the other early returns leave any existing listener in
     * place.
     */
    public void register() {

        if (!requestSwitch) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(LOG_TAG, "BadgeCovert registerBadgeCovert requestSwitch=false");
            }
            OplusStatistics.onDeviceEventSenceVerify(BaseApplication.getAppContext(), "launcher", "fail", "switch_off");
            if (observerRegistered) {
                AppLaunchObserverManager.getInstance().unregisterLaunchType(RegisterAppLaunchType.BADGE_COVERT);
                observerRegistered = false;
            }
            return;
        }

        if (!BadgeUtil.isAppDeeplinkSupported(BaseApplication.getAppContext())) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(LOG_TAG, "BadgeCovert registerBadgeCovert  isSupportSetAppBadgeDeeplink =false");
            }
            OplusStatistics.onDeviceEventSenceVerify(BaseApplication.appContext, "launcher", "fail", "no_support_db");
            return;
        }

        if (appList.isEmpty()) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(LOG_TAG, "BadgeCovert registerBadgeCovert appList iisEmpty");
            }
            return;
        }
        // Only the launcher package is watched, so requests are triggered only by entries into
        // that package.
        List<String> monitorMainAppPacks = new ArrayList<String>() {{
            add(LAUNCHER_PKG);
        }};
        AppLaunchObserverManager.getInstance().registerAppLaunch(RegisterAppLaunchType.BADGE_COVERT, monitorMainAppPacks, new AppEventListener() {
            @Override
            public void onAppEnter(OplusAppEnterInfo info) {
                if (McsLog.isLogEnabled()) {
                    StringLogAppender.appendAndLog(new StringBuilder("BadgeCovert onAppLaunch targetName="),
                            info.targetName, LOG_TAG);
                }
                // Each launcher entry passes the current time as the request timestamp, which
                // reportResult later sends with its statistics.
                BadgeCovertManager.this.requestBadgeCovert(System.currentTimeMillis());
            }

            @Override
            public void onAppExit(OplusAppExitInfo info) {
                if (McsLog.isLogEnabled()) {
                    StringLogAppender.appendAndLog(new StringBuilder("BadgeCovert onAppExit targetName="),
                            info.targetName, LOG_TAG);
                }
            }
        });
        // Records that a listener exists so a later switch-off in register can unregister it.
        observerRegistered = true;
    }

    //更新应用列表
    public void updateAppList(List<String> appList) {
        // The list is written first and then re-read through getAppList, so the field gets the
        // same JSON round trip and empty-list fallback as at startup.
        BadgeCovertCloudConfig.CloudConfigHolder.getInstance().setAppList(appList);
        this.appList = BadgeCovertCloudConfig.CloudConfigHolder.getInstance().getAppList();
        register();
    }

    //更新请求的配置
    public void updateConfig(boolean requestSwitch, int requestLimit, int intervalTime) {
        BadgeCovertCloudConfig.CloudConfigHolder.getInstance()
                .setRequestSwitch(requestSwitch);

        BadgeCovertCloudConfig.CloudConfigHolder.getInstance()
                .setRequestLimit(requestLimit);

        BadgeCovertCloudConfig.CloudConfigHolder.getInstance()
                .setInternalTime(intervalTime);
        this.appList = BadgeCovertCloudConfig.CloudConfigHolder.getInstance().getAppList();
        this.requestSwitch = requestSwitch;
        this.requestLimit = requestLimit;
        this.internalTime = intervalTime;
        register();
    }

    ///检查应用是否安装
    public static boolean checkAppInstalled(String app) {
        if (!PackageUtils.isInstalledAndEnabledCheck(BaseApplication.getAppContext(), app, false)) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(LOG_TAG,
                        "BadgeCovert handleBadgeCovert app=" + app + " no installed");
            }
            return false;
        }

        return true;
    }

    //检查应用列表
    public final boolean checkAppListNotEmpty(List<String> appList, String lastPath) {
        if (appList.isEmpty()) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(LOG_TAG,
                        "BadgeCovert handleBadgeCovert app list is empty");
            }
            OplusStatistics.onDeviceEventSenceVerify(BaseApplication.getAppContext(), "launcher", "fail", lastPath);
            return false;
        } else {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(LOG_TAG, "BadgeCovert handleBadgeCovert check " + lastPath + " complete appList=" + appList);
            }
            return true;
        }

    }

    ///检查当前角标数是否在配置范围内
    public final boolean isInCountRange(int count) {
        try {
            String[] countRange = BadgeCovertManager.ManagerHolder.getInstance().getCountRange();
            if (countRange != null) {
                for (String op : countRange) {
                    if (op.equals(String.valueOf(count))) {
                        return true;
                    }
                }
            }

            return false;
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(LOG_TAG, e);
            return false;
        }
    }
    // 检查当前是否在配置的时间内
    public final boolean isInTimeSlot() {
        // Reads the time window string from the experiment store under key_badge_covert_time_slot
        // and reports time_no_match when the current time is outside it.
        boolean isTimeSlot = TimeWindowChecker.isInTimeWindow(ExperimentConfigStore.ConfigStoreHolder.getInstance().getStringData("key_badge_covert_time_slot", ""));
        if (!isTimeSlot) {
            OplusStatistics.onDeviceEventSenceVerify(BaseApplication.getAppContext(), "launcher", "fail", "time_no_match");
        }
        if (McsLog.isLogEnabled()) {
            LogHelper.logFlag("checkTimeSolt isTimeSlot  = ", isTimeSlot, LOG_TAG);
        }

        return isTimeSlot;
    }

    //获取角标请求 角标数配置
    public final String[] getCountRange() {
        try {
            if (countRange == null) {
                countRange = ConfigManager.getInstance().getStringOrDefault("badgeCountRange", "1").split(",");
            }

            return countRange;
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(LOG_TAG, e);
            return null;
        }
    }

    /**
     * synchronized so two launch callbacks cannot both pass the interval and limit checks before
     * either one records its request.
     */
    public synchronized void requestBadgeCovert(long requestTimestamp) {
        OplusStatistics.onDeviceEventSceneTrigger(BaseApplication.getAppContext(), "", "launcher");
        //检查间隔时间
        if (Math.abs(System.currentTimeMillis() - lastRequestTime) < internalTime * 60 * 1000) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(LOG_TAG,
                        "BadgeCovert handleBadgeCovert requestBadgeCovertInternalTime =" + internalTime);
            }
            OplusStatistics.onDeviceEventSenceVerify(BaseApplication.appContext, "launcher", "fail", "duration_fc");
            return;
        }
        //检查请求次数是否超出限制
        int curRequestCount = EventFrequencyControl.getInstance().getEventNumber("badge_covert");
        if (curRequestCount >= requestLimit) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(LOG_TAG,
                        "BadgeCovert handleBadgeCovert  curRequestCount =" + curRequestCount + " badgeCovertRequestLimit =" + requestLimit);
            }
            OplusStatistics.onDeviceEventSenceVerify(BaseApplication.appContext, "launcher", "fail", "scene_fc");
            return;
        }

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(LOG_TAG,
                    "BadgeCovert handleBadgeCovert  curRequestCount =" + curRequestCount + " badgeCovertRequestLimit =" + requestLimit);
        }

        // Stages run in order: installed check, badge count check, then a database query. Each is
        // followed by an emptiness check that reports its own reason.
        List<String> filterList = appList.stream()
                .filter(BadgeCovertManager::isAppInstalled)
                .collect(Collectors.toList());

        if (!checkAppListNotEmpty(filterList, "no_app_installed")) {
            return;
        }

        // Keeps apps whose badge count plus one is an allowed value. With the default range "1",
        // only apps whose count is 0 pass.
        filterList = filterList.stream()
                .filter(this::isWithinCountRange).collect(Collectors.toList());

        if (!checkAppListNotEmpty(filterList, "number_exceed")) {
            return;
        }

        // Drops apps that already have stored badge messages. When the query returns null or an
        // empty list, the filtered list is kept as is.
        List messages = PushMessageDao.queryBadgeMessagesByPackages(BaseApplication.appContext, filterList);

        if (messages != null && !messages.isEmpty()) {
            filterList = filterList.stream()
                    .filter(app -> noMessageForApp(messages, app))
                    .collect(Collectors.toList());
        }

        if (!checkAppListNotEmpty(filterList, "dp_exist")) {
            return;
        }

        //检查当前是否所在时间内
        if (!isInTimeSlot()) {
            return;
        }
        if (McsLog.logEnabled) {
            McsLog.debugTagged(LOG_TAG, "BadgeCovert handleBadgeCovert requestAppList =" + filterList);
        }

        // Time and event are recorded before sending, so a failed network request still counts
        // toward both the interval and the limit.
        lastRequestTime = System.currentTimeMillis();
        EventFrequencyControl.getInstance().recordEvent("badge_covert");
        ClientPushNetworkHelper.sendMarkListener(BaseApplication.appContext, filterList, requestTimestamp, (reqResult, errCode, errMsg, appId) -> reportResult(requestTimestamp, reqResult, errCode, errMsg, appId));
    }

    public final boolean isWithinCountRange(String app) {
        // The range test uses the current count plus one. For example, a current count of 2 passes
        // only if "3" is among the configured entries.
        int mCurrentTotalCount = BadgeUtil.getAppBadgeCount(BaseApplication.getAppContext(), app, AppContextHolder.getUserId());

        if (!isInCountRange(mCurrentTotalCount + 1)) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(LOG_TAG,
                        "BadgeCovert handleBadgeCovert app=" + app + " checkCountRange =false");
            }
            return false;
        }

        if (McsLog.isLogEnabled()) {
            StringLogAppender.appendAndLog(StringFormatter.format("BadgeCovert handleBadgeCovert app=", app,
                    " mCurrentTotalCount=", mCurrentTotalCount, " range ="), Arrays.toString(countRange), LOG_TAG);
        }
        return true;
    }

    /**
     * Holds the single manager built when this holder class is first initialized. The field
     * initializers above run at that moment and read the stores once.
     */
    public static class ManagerHolder {
        public static final BadgeCovertManager INSTANCE = new BadgeCovertManager();

        public static BadgeCovertManager getInstance() {
            return INSTANCE;
        }
    }
}
