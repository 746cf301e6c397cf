/*
 * Gathers per-app notification switch states and sends them as statistics timer events.
 * reportNotificationPermission reads a bit mask: bit 1 sends the enabled state of push apps, and
 * bits 2 and 4 send full switch strings for the normal and focus app sets, but only when
 * NotificationSettingsProvider reports self-registration. Each path filters the installed
 * application list and turns every package into a string value. It then packs the package-to-value
 * map into one JSON object and passes it to the statistics call under its scene name. The
 * singleton is created when its holder class is first accessed.
 */
package app.notification.stat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.heytap.mcs.biz.statistics.OplusStatistics;

import app.launch.PairLog;
import app.log.McsLog;
import app.notification.IntLogHelper;
import app.notification.StringLogHelper;
import app.notifications.AppNotificationSwitchDataEntity;
import app.notifications.NotificationSettingsProvider;
import notification.api.NotificationManagerApi;
import packageutil.PackageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class NotificationSwitchReporter {

    // 状态常量
    public static final int VALUE_OFF = 0;
    public static final int VALUE_ON = 1;
    public static final int VALUE_MIXED = 2;

    // 其他常量
    public static final String SEPARATOR = "|";
    public static final int STATUS_UNKNOWN = -1;
    public static final String TAG = "g";

    //  单例
    public static class NotificationSwitchHolder {
        /**
         * Built on first access to the holder class; getInstance returns whatever this field
         * holds.
         */
        public static NotificationSwitchReporter instance = new NotificationSwitchReporter();
    }

    public static NotificationSwitchReporter getInstance() {
        return NotificationSwitchReporter.NotificationSwitchHolder.instance;
    }

    // 查询应用通知权限后上报
    public void reportNotificationPermission(Context context, int function) {
        // A null context ends the call before any logging or package query.
        if (context == null) {
            return;
        }
        if (McsLog.isLogEnabled()) {
            IntLogHelper.logWithInt("dealNotificationPermissionStatistic: query config = ", function, TAG);
        }

        // The installed list is fetched once and shared by all three reports; an empty list skips
        // them all.
        List<ApplicationInfo> applicationInfos = PackageHelper.getInstalledApplicationsList(context);
        if (applicationInfos.isEmpty()) {
            return;
        }

        // 1. 总开关
        if ((function & 1) != 0) {
            // The main-switch report is the only one not gated on self-registration.
            reportMainSwitchStatus(context, applicationInfos);
        }

        // Queried once for both gated reports; for example function 7 without self-registration
        // sends only the main-switch report.
        boolean selfRegistered = NotificationSettingsProvider.isSelfRegistered(context);
        // 2. 普通应用权限
        if (selfRegistered && (function & 2) != 0) {
            reportNormalAppSwitch(context, applicationInfos);
        }

        // 3. 关注应用权限
        if (selfRegistered && (function & 4) != 0) {
            reportFocusAppSwitch(context, applicationInfos);
        }


    }


    /**
     * 包名是否非空
     */
    public static boolean hasPackageName(ApplicationInfo info) {
        // Null and empty package names both count as missing, since TextUtils.isEmpty treats null
        // as empty.
        return !TextUtils.isEmpty(info.packageName);
    }

    public static boolean isPackageInSet(Set<String> pkgs, ApplicationInfo info) {
        return pkgs.contains(info.packageName);
    }

    public static boolean isValidPackage(ApplicationInfo info) {
        return hasPackageName(info);
    }



    /**
     * Packs the two badge switches into bits: badge gives 1 and sub badge gives 2, so both on
     * yields 3 and both off yields 0. The result is the last field of buildSwitchSuffix.
     */
    public final int buildStatusFlags(boolean badgeEnabled, boolean subBadgeEnabled) {
        int bannerFlag = 0;

        if (badgeEnabled) bannerFlag |= 1;

        if (subBadgeEnabled) bannerFlag |= 2;

        return bannerFlag;
    }

    /**
     * A null or empty map gives the literal "{}" without building an object.
     */
    public final String buildValueJson(Map<String, String> notificationsValue) {
        if (notificationsValue == null || notificationsValue.isEmpty())
            return "{}";
        JSONObject json = new JSONObject();
        // If put throws, for example on a null key, the loop stops and the error is logged. The
        // entries added so far are still returned.
        try {
            for (Map.Entry<String, String> entry : notificationsValue.entrySet()) {
                if (entry == null) {
                    continue;
                }
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "buildNotificationsValueJson: exception " + e);
            }
        }
        return json.toString();
    }


    // 事件上报方法
    public final void reportSwitchTimer(Context context, String value, String scene) {
        // Null or empty payloads are not sent.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // The value goes in the last argument, while reportMainSwitchTimer puts it in the third
        // with the fixed scene "app_main_switch".
        OplusStatistics.onNotificationSwitchTimer(context, scene, null, value);
    }

    public final void reportMainSwitchTimer(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        OplusStatistics.onNotificationSwitchTimer(context, "app_main_switch", value, null);
    }

    public final boolean hasFlag(int flags) {
        // Tests only bit 1, the main-switch bit.
        return (flags & 1) != 0;
    }

    public final int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }

// 数据采集方法


    public final int getNotificationEnabledValue(String packageName, int uid) {
        // Maps the platform check to 1 or 0, and any Throwable to -1, so one failing package does
        // not abort the whole list.
        try {
            return NotificationManagerApi.isNotificationEnabled(packageName, uid) ? 1 : 0;
        } catch (Throwable th) {
            return -1;
        }
    }


    /**
     * Each value is only the enabled digit "1", "0" or "-1". Entries with the same package name
     * collapse to the last one.
     */
    public final String getNotificationEnabledValues(List<ApplicationInfo> packageNames) {
        HashMap<String, String> notificationsValue = new HashMap<>();

        for (ApplicationInfo info : packageNames) {
            String packageName = info.packageName;
            notificationsValue.put(packageName, String.valueOf(getNotificationEnabledValue(packageName, info.uid)));
        }
        String switchValues = buildValueJson(notificationsValue);
        if (McsLog.isLogEnabled()) {
            PairLog.logPair("getAllSwitchValueForPackages: notification enabled values = ", switchValues);
        }
        return switchValues;

    }


    /**
     * Builds the richer per-package string: the enabled digit first, then a suffix from the
     * provider's switch query, e.g. "1|1|0|1|1|3".
     */
    public final String getAllSwitchValues(Context context, List<ApplicationInfo> packageNames) {
        Map<String, String> notificationsValue = new HashMap<String, String>();
        List<String> pkgs = new ArrayList<>();

        //先填充通知开关队列，后续再追加更新其余开关
        for (ApplicationInfo info : packageNames) {
            // Null entries are skipped, so they reach neither the map nor the provider query.
            if (null == info) {
                continue;
            }
            String packageName = info.packageName;
            notificationsValue.put(packageName, String.valueOf(getNotificationEnabledValue(packageName, info.uid)));
            pkgs.add(packageName);
        }

        //查询应用所有通知开关的状态
        List<AppNotificationSwitchDataEntity> notificationSwitchInfos = NotificationSettingsProvider.queryNotificationSwitches(context, pkgs.toArray(new String[0]));

        // Each returned entity is matched back to the map by package name.
        for (AppNotificationSwitchDataEntity switchEntity : notificationSwitchInfos) {
            String packageName = switchEntity.getPackageName();
            String value = notificationsValue.get(packageName);
            // Entities for packages that have no map entry are ignored. A package returned twice
            // would get two suffixes appended.
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            notificationsValue.put(packageName, value + buildSwitchSuffix(switchEntity));
        }

        // Packages absent from the provider result keep only the enabled digit, so values can mix
        // short and long forms.
        String switchValues = buildValueJson(notificationsValue);
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("getAllSwitchValueForPackages: switchValues", switchValues, TAG);
        }
        return switchValues;
    }

    // 以 "|" 拼接横幅、锁屏、振动、声音与角标开关状态
    public final String buildSwitchSuffix(AppNotificationSwitchDataEntity switchEntity) {
        // A null entity adds nothing, leaving the value as the bare enabled digit.
        if (switchEntity == null) {
            return "";
        }
        // The order is fixed: banner, lock screen, vibrate, sound, then badge bits. For example,
        // banner on, lock off, vibrate on, sound off, and badge on with sub badge off gives
        // "|1|0|1|0|1".
        return SEPARATOR + (switchEntity.isBannerEnabled() ? 1 : 0)
                + SEPARATOR + (switchEntity.isLockScreenEnabled() ? 1 : 0)
                + SEPARATOR + (switchEntity.isVibrateEnabled() ? 1 : 0)
                + SEPARATOR + (switchEntity.isSoundEnabled() ? 1 : 0)
                + SEPARATOR + buildStatusFlags(switchEntity.isBadgeEnabled(), switchEntity.isBadgeSubEnabled());
    }

    /**
     * 1. 上报总开关
     */
    public final void reportMainSwitchStatus(Context context, List<ApplicationInfo> applicationInfos) {
        // Only apps kept by PushAppFilter are reported here, and only with their enabled digit,
        // not the full switch string.
        List<ApplicationInfo> packageNames = PushAppFilter.PushAppFilterHolder.instance.filterPushApps(context, applicationInfos);
        if (packageNames.isEmpty()) {
            return;
        }
        reportMainSwitchTimer(context, getNotificationEnabledValues(packageNames));
    }

    /**
     * 2. 应用通知开关上报
     */
    public final void reportSwitchForPackages(Context context, List<ApplicationInfo> applicationInfos, Set<String> pkgs, String scene) {
        // A null or empty set ends the call before the installed list is streamed.
        if (pkgs == null || pkgs.isEmpty()) {
            return;
        }
        // Keeps apps that pass NonNullAppFilter and PackageNameFilter and whose package is in
        // pkgs. Installed apps missing from pkgs are not reported, and names in pkgs that are not
        // installed are ignored.
        List<ApplicationInfo> packageNames = applicationInfos.stream()
                .filter(new NonNullAppFilter())
                .filter(new PackageNameFilter())
                .filter(info -> pkgs.contains(info.packageName))
                .collect(Collectors.toList());

        // 过滤数据
        if (packageNames.isEmpty()) {
            return;
        }

        // 上报
        reportSwitchTimer(context, getAllSwitchValues(context, packageNames), scene);
    }

    /**
     * 上报关注应用通知开关
     */
    public final void reportFocusAppSwitch(Context context, List<ApplicationInfo> applicationInfos) {
        // Once the stored focus query count reaches 14, this report returns without sending
        // anything while the count stays there.
        int count = FocusConfigStore.FocusConfigHolder.getInstance().getIntData(FocusConfigStore.KEY_QUERY_FOCUS_APP_COUNT, 0);
        if (count >= 14) {
            return;
        }

        Set<String> pkgs = PushAppFilter.PushAppFilterHolder.instance.getFocusAppPackages();
        if (pkgs == null || pkgs.isEmpty()) {
            return;
        }

        reportSwitchForPackages(context, applicationInfos, pkgs, "focus_app_switch");
        // The counter is bumped even when reportSwitchForPackages returned early without sending
        // anything.
        FocusConfigStore.FocusConfigHolder.getInstance().incrementFocusQueryCount();
    }

    /**
     * 上报普通应用通知开关
     */
    public final void reportNormalAppSwitch(Context context, List<ApplicationInfo> applicationInfos) {
        // Unlike the focus report, the normal-app report has no run-count limit.
        Set<String> pkgs = PushAppFilter.PushAppFilterHolder.instance.getNormalAppPackages();
        if (pkgs == null || pkgs.isEmpty()) {
            return;
        }
        reportSwitchForPackages(context, applicationInfos, pkgs, "normal_app_switch");
    }


}
