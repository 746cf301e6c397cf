/*
 * Applies category notification channel settings from CategoryConfigStore to other apps and
 * reports the resulting notification sub-switch states. The settings are JSON app and channel
 * lists, a version and OS bounds. dealCategoryChannelConfig checks the OS range and
 * self-registration, then on a worker thread keeps only enabled apps with notifications on, saves
 * each app's configured channels, and reports app-level and channel-level switches through
 * NotificationSwitchReporter. Building the app-level switches also writes per-package bitmasks
 * into recordStore. dealSuppressAppConfig later turns those bitmasks into switch-offs on each
 * package's non-category channels and stamps the time that isSuppressConfigExpired reads.
 */
package com.heytap.mcs.addition.category;

import android.app.NotificationChannel;
import android.content.Context;
import android.text.TextUtils;

import app.config7.ConfigManager;
import app.log.McsLog;
import app.notifications.AppNotificationSubSwitchEntity;
import app.notifications.AppNotificationSwitchDataEntity;
import app.notifications.ChannelNotificationSubSwitchBean;
import app.notifications.NotificationSettingsProvider;
import app.push.notify.NotificationHelper;
import app.util.McsConstants;
import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.utils.ThreadUtils;
import device.DeviceInfo2;
import packageutil.PackageHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The shared instance comes from getInstance(). Its one mutable field, recordStore, is used both
 * by tasks handed to ThreadUtils.executeFixed and by direct calls such as removeSuppressedPackage.
 */
public class CategoryChannelManager {

    /**
     * Used as the log tag for every McsLog and StringLogger call in this class.
     */
    public static final String TAG = "h";

    // 记录的子开关标志位：1 声音，2 振动，4 锁屏，8 横幅
    public static final int FLAG_BIT_1 = 1;
    public static final int FLAG_BIT_2 = 2;
    public static final int FLAG_BIT_4 = 4;
    /**
     * The four bits do not overlap, so any mix fits in a mask from 0 to 15; e.g. 9 means sound (1)
     * plus banner (8).
     */
    public static final int FLAG_BIT_8 = 8;

    /**
     * The tag argument is ignored; this only delegates to the no-argument constructor.
     */
    public CategoryChannelManager(ConstructorTag tag) {
        this();
    }

    public CategoryChannelManager() {
    }

    /**
     * The holder class is initialised on the first getInstance() call, so INSTANCE is created
     * lazily and once, under the JVM's class-initialisation locking.
     */
    public static class ManagerHolder {
        public static final CategoryChannelManager INSTANCE = new CategoryChannelManager();

        public static CategoryChannelManager getInstance() {
            return INSTANCE;
        }
    }



    /**
     * Maps package name to a sub-switch bitmask. generateAppNotificationSubSwitchEntity updates
     * it, suppressAppNotifications reads it, and removeSuppressedPackage deletes from it.
     */
    public final CategoryRecordStore recordStore = new CategoryRecordStore();

    /**
     * Returns a new array of the given length with every slot null; createStringArray below
     * returns the same thing.
     */
    public static String[] newStringArray(int size) {
        return new String[size];
    }

    public static String[] createStringArray(int size) {
        return new String[size];
    }

    /**
     * 判断距上次处理抑制配置是否已超过配置的时间间隔（小时）
     */
    public static boolean isSuppressConfigExpired() {
        // The stored time is written by dealSuppressAppConfig; 0 means it has never run, which
        // counts as expired.
        CategoryConfigStore store = CategoryConfigStore.ConfigStoreHolder.getInstance();
        long lastCategoryChannelConfigTime = store.getLongData("last_suppress_category_channel_config_time", 0);
        // The interval is in hours and defaults to 24 when the config has no value.
        long internalTime = ConfigManager.getInstance().getIntOrDefault("key_category_config_suppress_internal_time", 24);

        // Math.abs makes a clock moved backwards count as elapsed time too. E.g. with 24 hours, a
        // stamp 25 hours ago or 25 hours ahead both give true, and one 2 hours ago gives false.
        return lastCategoryChannelConfigTime <= 0 ||
                Math.abs(System.currentTimeMillis() - lastCategoryChannelConfigTime) >= internalTime * McsConstants.ONE_HOUR_MS;
    }

    /**
     * Returns a new list holding, in oAppChannels order, the channels whose id appears in
     * appInfoChannelIds. Duplicates in oAppChannels are kept, and a null argument gives an empty
     * list.
     */
    public final ArrayList<NotificationChannel> filterChannelsByIds(
            List<NotificationChannel> oAppChannels,
            List<String> appInfoChannelIds) {
        ArrayList<NotificationChannel> channelList = new ArrayList<>();
        if(oAppChannels != null && appInfoChannelIds != null){
            for (NotificationChannel channel : oAppChannels) {
                if (appInfoChannelIds.contains(channel.getId())) {
                    channelList.add(channel);
                }
            }
        }
        return channelList;
    }

    /**
     * Saves the channels before reporting, so the reporter sees channels that already exist for
     * each app.
     */
    public final void parseAndCreateCategoryChannels(Context context) {
        String jsonAppInfoList = CategoryConfigStore.getInstance().getStringData("cat_channel_config_apps", "");
        String jsonCategoryChannelInfoList = CategoryConfigStore.getInstance().getStringData("cat_channel_config_channels", "");

        // Both JSON blobs must be present; only the app list is parsed from the string read here.
        if (TextUtils.isEmpty(jsonAppInfoList) || TextUtils.isEmpty(jsonCategoryChannelInfoList)) {
            return;
        }

        List<AppInfo> appInfoList = AppInfoParser.parseAppInfoList(jsonAppInfoList);
        if (appInfoList == null || appInfoList.isEmpty()) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugTagged(TAG,"parseAndCreateCategoryChannels: appInfoList is null");
            }
            return;
        }

        // Iterator.remove is used so apps can be dropped from the parsed list during the loop.
        // Apps that are missing, disabled or have notifications off get neither channels nor
        // reports.
        for (Iterator<AppInfo> it = appInfoList.iterator(); it.hasNext(); ) {
            AppInfo appInfo = it.next();
            String appPackageName = appInfo.getPackageName();

            int userId = context.getUserId();
            boolean isPkgEnabled = PackageHelper.isEnabledInstalledCheck(context, appPackageName, userId, McsRegionUtil.checkRegionFlag(context));
            // The && skips the notification query when the package check already failed.
            boolean isNotificationsEnabled = isPkgEnabled && NotificationHelper.getInstance().isNotificationsEnabled(context, appPackageName, null, userId);

            if (!isPkgEnabled || !isNotificationsEnabled) {
                it.remove();
            }
        }

        // The channel list is read and parsed again from the store rather than from the string
        // read above. Both reads use the same key.
        List<CategoryChannelInfo> categoryChannelInfoList = getCategoryChannelInfoList();
        if (categoryChannelInfoList == null || categoryChannelInfoList.isEmpty()) {
            McsLog.warnLogTagged(TAG,"parseAndCreateCategoryChannels: categoryChannelInfoList is null");
            return;
        }

        // Any apps left after the filter continue even if the list is now empty. The next two
        // calls then loop over nothing.
        updateChannelNotifications(context, appInfoList, categoryChannelInfoList);

        createCategoryChannelsForApps(context, appInfoList, categoryChannelInfoList);
    }

    public static CategoryChannelManager getInstance() {
        return ManagerHolder.getInstance();
    }

    /**
     * Turns each recorded package bitmask into channel switch-offs and reports them in one batch
     * with no app-level entries, which is why null is passed as the second reporter argument.
     */
    public final void suppressAppNotifications(Context context) {
        Iterator<Map.Entry<String, Integer>> iterator = recordStore.getAllRecords().entrySet().iterator();

        ArrayList<ChannelNotificationSubSwitchBean> channelNotificationSubSwitchBeans = new ArrayList<>();
        // The category channel ids become an exclusion list, so configured category channels are
        // never switched off here.
        List<CategoryChannelInfo> categoryChannelList = getCategoryChannelInfoList();
        List<String> channelIds = getChannelIds(categoryChannelList);
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            String packageName = entry.getKey();
            int value = entry.getValue();
            int userId = context.getUserId();
            boolean flag = McsRegionUtil.checkRegionFlag(context);

            // Uninstalled or disabled packages are dropped from the map being iterated and skipped
            // for this run.
            if(!PackageHelper.isEnabledInstalledCheck(context, packageName, userId, flag)){
                iterator.remove();
                continue;
            }
            channelNotificationSubSwitchBeans.addAll(generateChannelSwitchFromRecorder(context, packageName ,value, channelIds));
        }

        // Nothing is reported when no package produced a switch-off.
        if (channelNotificationSubSwitchBeans.isEmpty()) return;
        NotificationSwitchReporter notificationSwitchReporter = new NotificationSwitchReporter(
                context, null, channelNotificationSubSwitchBeans,
                String.valueOf(getCategoryChannelVersion()));
        notificationSwitchReporter.run();
    }

    /**
     * Forgets a package's bitmask so suppressAppNotifications no longer touches its channels.
     */
    public void removeSuppressedPackage(String packageName) {
        recordStore.removeRecord(packageName);
    }

    public final void createCategoryChannelsForApps(Context context, List<AppInfo> appInfoList, List<CategoryChannelInfo> categoryChannelInfoList) {
        // Builds the array passed to queryNotificationSwitches from the filtered app list.
        String[] packageNames = (String[]) appInfoList.stream()
                .map(new AppInfoPackageNameMapper(0))
                .toArray(new StringArrayFactory(0));

        List<AppNotificationSwitchDataEntity> appNotificationSwitchDatas =
                NotificationSettingsProvider.queryNotificationSwitches(context, packageNames);

        List<String> channelIds = getChannelIds(categoryChannelInfoList);

        ArrayList<AppNotificationSubSwitchEntity> appNotificationSubSwitches = new ArrayList<>();
        ArrayList<ChannelNotificationSubSwitchBean> channelNotificationSubSwitchBeans = new ArrayList<>();

        // Each app is matched with the first switch entry that has the same package name, so the
        // work is apps × entries. Apps with no matching entry produce nothing.
        for (AppInfo appInfo : appInfoList) {
            for (AppNotificationSwitchDataEntity appNotificationSwitchData : appNotificationSwitchDatas) {
                if (appNotificationSwitchData == null || TextUtils.isEmpty(appNotificationSwitchData.getPackageName())) {
                    continue;
                }
                if (appInfo.getPackageName().equals(appNotificationSwitchData.getPackageName())) {
                    // This call also writes the package's bitmasks into recordStore, so every
                    // matched app becomes a suppression candidate.
                    AppNotificationSubSwitchEntity appNotificationSubSwitchEntity = generateAppNotificationSubSwitchEntity(appNotificationSwitchData);
                    // App-level entries are reported only when at least one sub-switch was marked.
                    // Channel entries for the app are added either way.
                    if (appNotificationSubSwitchEntity.hasAnySwitch()) {
                        appNotificationSubSwitches.add(appNotificationSubSwitchEntity);
                    }

                    channelNotificationSubSwitchBeans.addAll(generateChannelSwitchesForApp(
                            context, appNotificationSwitchData, appNotificationSubSwitchEntity,
                            appInfo, categoryChannelInfoList, channelIds
                    ));
                    break;
                }
            }
        }

        // The reporter runs even when both lists are empty.
        NotificationSwitchReporter notificationSwitchReporter = new NotificationSwitchReporter(
                context, appNotificationSubSwitches, channelNotificationSubSwitchBeans,
                String.valueOf(getCategoryChannelVersion()));
        notificationSwitchReporter.run();
    }

    /**
     * Handles one package after a single channel is created. Unlike the batch path, the app-level
     * entity is reported even when it has no switch set.
     */
    public final void setUpPermission(Context context, String pkgName, CategoryChannelInfo categoryChannelInfo, List<CategoryChannelInfo> categoryChannelInfoList) {
        AppNotificationSwitchDataEntity pkgNotificationState = NotificationSettingsProvider.queryNotificationSwitch(context, pkgName);

        // No report is sent when the package's switch state cannot be read or has no package name.
        if (pkgNotificationState == null || TextUtils.isEmpty(pkgNotificationState.getPackageName())) {
            return;
        }
        // Like the batch path, this updates recordStore for pkgName as a side effect.
        AppNotificationSubSwitchEntity appNotificationSubSwitchEntity = generateAppNotificationSubSwitchEntity(pkgNotificationState);

        List<String> channelIds = getChannelIds(categoryChannelInfoList);

        // The list holds switch-offs for the package's non-category channels, followed by the
        // entry for categoryChannelInfo.
        List<ChannelNotificationSubSwitchBean> channelNotificationSubSwitchBeans = generateChannelSwitchesWithCategory(
                context, pkgNotificationState, categoryChannelInfo, channelIds
        );

        ArrayList<AppNotificationSubSwitchEntity> appNotificationSubSwitches = new ArrayList<>();
        appNotificationSubSwitches.add(appNotificationSubSwitchEntity);

        NotificationSwitchReporter notificationSwitchReporter = new NotificationSwitchReporter(
                context, appNotificationSubSwitches, channelNotificationSubSwitchBeans,
                String.valueOf(getCategoryChannelVersion()));
        notificationSwitchReporter.run();
    }


    /**
     * True only when the sub-switch is both off and not forced. An enabled or forced switch is
     * left alone everywhere this is used.
     */
    public final boolean neitherEnabled(boolean isEnabled, boolean isForced) {
        return !isEnabled && !isForced;
    }

    /**
     * 比较OS版本号大小的方法
     *
     * @param o1       被比较的OS版本号
     * @param targetOS 作为基准的OS版本号
     * @return true表示o1>=targetOS，false表示o1<targetOS或者无法比较
     */
    public final boolean compareOSVersion(String o1, String targetOS) {
        if (TextUtils.isEmpty(targetOS) || TextUtils.isEmpty(o1)) {
            return false;
        }

        // Every uppercase "V" is removed and the rest is split on dots. A lowercase "v" stays,
        // fails parsing and gives false.
        String[] o1Parts = o1.replace("V", "").split("\\.");
        String[] targetOSParts = targetOS.replace("V", "").split("\\.");

        // Missing or empty parts count as 0. E.g. "V13.1" against "13.0.2" compares 13 with 13,
        // then 1 with 0, and returns true at the second part.
        int maxLength = Math.max(o1Parts.length, targetOSParts.length);

        for (int i = 0; i < maxLength; i++) {
            int part1 = 0;
            if (i < o1Parts.length && !TextUtils.isEmpty(o1Parts[i])) {
                try {
                    part1 = Integer.parseInt(o1Parts[i]);
                } catch (NumberFormatException e) {
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.errorLogThrowable(TAG,"Failed to parse o1 version part: " + o1Parts[i],e);
                    }
                    // A part that is not an integer makes the versions incomparable, which returns
                    // false even if earlier parts already tied.
                    return false;
                }
            }

            int part2 = 0;
            if (i < targetOSParts.length && !TextUtils.isEmpty(targetOSParts[i])) {
                try {
                    part2 = Integer.parseInt(targetOSParts[i]);
                } catch (NumberFormatException e) {
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.errorLogThrowable(TAG,"Failed to parse targetOS version part: " + targetOSParts[i],e);
                    }
                    return false;
                }
            }

            // The first unequal part decides; "12.9" against "13" returns false at the first part.
            if (part1 > part2) {
                return true;
            } else if (part1 < part2) {
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLogTagged(TAG, "compareOSVersion: OS not support");
                }
                return false;
            }
        }

        // When all compared parts tie, the versions are equal: "13.1" vs "13.1.0" gives true,
        // and so does "13.1.0" vs "13.1".
        boolean result = true;
        if (!result && McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "compareOSVersion: OS not support");
        }
        return result;
    }

    /**
     * Channel objects are built once from the whole category list. Each app then gets only those
     * whose ids appear in its own channel list.
     */
    public final void updateChannelNotifications(Context context, List<AppInfo> appInfoList, List<CategoryChannelInfo> categoryChannelInfoList) {
        List<NotificationChannel> newChannels = NotificationHelper.getInstance().createChannels(context, categoryChannelInfoList);

        for (AppInfo appInfo : appInfoList) {
            // An app with a null channel list gets an empty list, so saveChannels is called with
            // no channels.
            ArrayList<NotificationChannel> notificationChannelList = filterChannelsByIds(newChannels, appInfo.getChannels());
            NotificationHelper.getInstance().saveChannels(context, appInfo.getPackageName(), context.getUserId(), notificationChannelList);
        }
    }

    /**
     * Only the first category entry whose id equals channelId is used. If none matches, no channel
     * is created and nothing is reported.
     */
    public void createCategoryChannelWhenMessageReceived(Context context, String pkgName, String channelId, int flagChannelMessage) {
        CategoryChannelInfo targetChannelInfo = null;
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "createCategoryChannelWhenMessageReceived: for package = " + pkgName + "channelId = " + channelId);
        }
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(channelId)) {
            return;
        }

        List<CategoryChannelInfo> categoryChannelList = getCategoryChannelInfoList();
        if (categoryChannelList == null || categoryChannelList.isEmpty()) {
            return;
        }

        for (CategoryChannelInfo categoryChannelInfo : categoryChannelList) {
            if (categoryChannelInfo != null &&
                    !TextUtils.isEmpty(categoryChannelInfo.getId()) &&
                    categoryChannelInfo.getId().equals(channelId)) {

                targetChannelInfo = categoryChannelInfo;
                NotificationChannel notificationChannel = NotificationHelper.getInstance().createChannelFromInfo(context, categoryChannelInfo);
                // flagChannelMessage is passed through to updateChannel without being inspected
                // here.
                NotificationHelper.getInstance().updateChannel(context, pkgName, notificationChannel, flagChannelMessage);

                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLogTagged(TAG, "createCategoryChannel created channel for package=" + pkgName + " channelId=" + channelId);
                }
                break;
            }
        }

        // Reporting follows channel creation, so the switch query and report cover the new
        // channel.
        if (targetChannelInfo != null) {
            setUpPermission(context, pkgName, targetChannelInfo, categoryChannelList);
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "createCategoryChannel setUpPermission end, packageName=" + pkgName + " channelId=" + channelId);
            }
        }
    }

    /**
     * Gated by isCategoryConfigDisabled, which needs no context; the null check below only guards
     * the registration query.
     */
    public void dealCategoryChannelConfig(Context context) {
        if (isCategoryConfigDisabled()) {
            return;
        }

        if (context != null && NotificationSettingsProvider.isSelfRegistered(context)) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "dealCategoryChannelConfig: for channel config updating");
            }
            // Parsing, saving and reporting run on a worker thread, so this returns before any
            // channel exists.
            ThreadUtils.executeFixed(() -> this.parseAndCreateCategoryChannels(context));
        }
    }

    /**
     * Unlike dealCategoryChannelConfig, this checks only the OS range and skips isForcedDisabled.
     */
    public void dealSuppressAppConfig(Context context) {
        if (!isOsVersionSupported()) {
            return;
        }

        if (!NotificationSettingsProvider.isSelfRegistered(context)) {
            return;
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "dealSuppressAppConfig: ");
        }

        // The task is only scheduled here, so the timestamp below is written before suppression
        // runs and whatever its outcome.
        ThreadUtils.executeFixed(() -> this.suppressAppNotifications(context));
        CategoryConfigStore configStore = CategoryConfigStore.ConfigStoreHolder.getInstance();
        // Restarts the interval that isSuppressConfigExpired measures.
        configStore.setLongData("last_suppress_category_channel_config_time", System.currentTimeMillis());
    }

    /**
     * Builds the app-level entry and records two masks per package. The first has a bit for each
     * sub-switch that is off and not forced. The second has a bit for each sub-switch that is not
     * forced.
     */
    public final AppNotificationSubSwitchEntity generateAppNotificationSubSwitchEntity(AppNotificationSwitchDataEntity appNotificationSwitchData) {
        boolean isSoundEnabled = appNotificationSwitchData.isSoundEnabled();
        boolean isSoundForced = appNotificationSwitchData.isSoundForced();
        boolean isVibrateEnabled = appNotificationSwitchData.isVibrateEnabled();
        boolean isVibrateForced = appNotificationSwitchData.isVibrateForced();
        boolean isLockScreenEnabled = appNotificationSwitchData.isLockScreenEnabled();
        boolean isLockScreenForced = appNotificationSwitchData.isLockScreenForced();
        boolean isBannerEnabled = appNotificationSwitchData.isBannerEnabled();
        boolean isBannerForced = appNotificationSwitchData.isBannerForced();

        AppNotificationSubSwitchEntity appNotificationSubSwitchEntity = new AppNotificationSubSwitchEntity(appNotificationSwitchData.getPackageName());

        int isShutDownByOs = 0;
        // Each sub-switch is checked on its own, so any subset of the four bits can be set.
        if (neitherEnabled(isSoundEnabled, isSoundForced)) {
            appNotificationSubSwitchEntity.setSound(true, false);
            isShutDownByOs = isShutDownByOs | FLAG_BIT_1;
        }
        if (neitherEnabled(isVibrateEnabled, isVibrateForced)) {
            appNotificationSubSwitchEntity.setVibrate(true, false);
            isShutDownByOs = isShutDownByOs | FLAG_BIT_2;
        }
        if (neitherEnabled(isLockScreenEnabled, isLockScreenForced)) {
            appNotificationSubSwitchEntity.setLockScreen(true, false);
            isShutDownByOs = isShutDownByOs | FLAG_BIT_4;
        }
        if (neitherEnabled(isBannerEnabled, isBannerForced)) {
            appNotificationSubSwitchEntity.setBanner(true, false);
            isShutDownByOs = isShutDownByOs | FLAG_BIT_8;
        }

        // E.g. sound off unforced, vibrate on, lock screen forced and banner off unforced give an
        // OS mask of 1|8 = 9 and a second mask of 1|2|8 = 11.
        int isShutDownByManuFacture = 0;
        isShutDownByManuFacture = isShutDownByManuFacture | (isSoundForced ? 0 : FLAG_BIT_1);
        isShutDownByManuFacture = isShutDownByManuFacture | (isVibrateForced ? 0 : FLAG_BIT_2);
        isShutDownByManuFacture = isShutDownByManuFacture | (isLockScreenForced ? 0 : FLAG_BIT_4);
        isShutDownByManuFacture = isShutDownByManuFacture | (isBannerForced ? 0 : FLAG_BIT_8);

        // Side effect of every call: the package's stored record is updated even when nothing was
        // marked.
        recordStore.updateRecordFlags(appNotificationSwitchData.getPackageName(), isShutDownByOs, isShutDownByManuFacture);

        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "generateAppNotificationSubSwitchEntity: " + appNotificationSubSwitchEntity);
        }
        return appNotificationSubSwitchEntity;
    }

    /**
     * Works from the live switch data, not from recordStore. Only channels outside channelIds are
     * considered.
     */
    public final List<ChannelNotificationSubSwitchBean> generateSuppressedChannelSwitches(Context context, AppNotificationSwitchDataEntity appNotificationSwitchData, List<String> channelIds) {
        String pkgName = appNotificationSwitchData.getPackageName();
        ArrayList<ChannelNotificationSubSwitchBean> channelNotificationSubSwitchBeans = new ArrayList<>(); // 需要禁用通知的渠道
        List<NotificationChannel> notificationChannelsInHost = NotificationHelper.getInstance().getChannels(context, pkgName);
        // A null channel list from the host gives an empty, still mutable list.
        if (notificationChannelsInHost == null) {
            return channelNotificationSubSwitchBeans;
        }

        for (NotificationChannel notificationChannel : notificationChannelsInHost) {
            // Category channels and the listed exclusion ids are skipped, so their switches stay
            // as configured.
            if (channelIds.contains(notificationChannel.getId())) {
                continue;
            }
            ChannelNotificationSubSwitchBean channelNotificationSubSwitchBean = new ChannelNotificationSubSwitchBean(pkgName, notificationChannel.getId());

            // sound
            if (neitherEnabled(appNotificationSwitchData.isSoundEnabled(), appNotificationSwitchData.isSoundForced())) {
                channelNotificationSubSwitchBean.setSound(false, false);
            }
            // vibrate
            if (neitherEnabled(appNotificationSwitchData.isVibrateEnabled(), appNotificationSwitchData.isVibrateForced())) {
                channelNotificationSubSwitchBean.setVibrate(false, false);
            }
            // banner
            if (neitherEnabled(appNotificationSwitchData.isBannerEnabled(), appNotificationSwitchData.isBannerForced())) {
                channelNotificationSubSwitchBean.setBanner(false, false);
            }
            // lockScreen
            if (neitherEnabled(appNotificationSwitchData.isLockScreenEnabled(), appNotificationSwitchData.isLockScreenForced())) {
                channelNotificationSubSwitchBean.setLockScreen(false, false);
            }
            // 当存在关闭子开关时才加入列表，否则无需上报
            if (channelNotificationSubSwitchBean.hasAnySwitch()) {
                channelNotificationSubSwitchBeans.add(channelNotificationSubSwitchBean);
            }
        }

        return channelNotificationSubSwitchBeans;
    }

    /**
     * Copies the five configured switches for one category channel. The result is always returned,
     * even when every value is false.
     */
    public final ChannelNotificationSubSwitchBean generateChannelSwitchForCategoryChannelInfo(String pkgName, CategoryChannelInfo categoryChannelInfo) {
        ChannelNotificationSubSwitchBean channelNotificationSubSwitchBean = new ChannelNotificationSubSwitchBean(pkgName, categoryChannelInfo.getId());
        channelNotificationSubSwitchBean.setPermission(categoryChannelInfo.isNotify(), false);
        channelNotificationSubSwitchBean.setSound(categoryChannelInfo.isRingtone(), false);
        channelNotificationSubSwitchBean.setVibrate(categoryChannelInfo.isVibration(), false);
        channelNotificationSubSwitchBean.setLockScreen(categoryChannelInfo.isLockScreen(), false);
        channelNotificationSubSwitchBean.setBanner(categoryChannelInfo.isBanner(), false);
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "generateChannelSwitchForCategoryChannelInfo: " + channelNotificationSubSwitchBean);
        }
        return channelNotificationSubSwitchBean;
    }
    /**
     * Same as generateSuppressedChannelSwitches, but the sub-switches come from a stored bitmask
     * instead of live switch data.
     */
    public final List<ChannelNotificationSubSwitchBean> generateChannelSwitchFromRecorder(
            Context context, String packageName, int type, List<String> channelIds) {
        List<ChannelNotificationSubSwitchBean> switchList = new ArrayList<>(); // 需要禁用通知的渠道
        List<NotificationChannel> channels =
                NotificationHelper.getInstance().getChannels(context, packageName);
        // A null or empty channel list gives an empty result.
        if (channels == null || channels.isEmpty()) {
            return switchList;
        }
        
        for (NotificationChannel notificationChannel : channels) {
            if (channelIds.contains(notificationChannel.getId())) {
                continue;
            }
            ChannelNotificationSubSwitchBean channelNotificationSubSwitchBean = 
                    new ChannelNotificationSubSwitchBean(packageName, notificationChannel.getId());
            
            // 根据type中的标志位设置子开关
            if ((type & FLAG_BIT_1) == FLAG_BIT_1) {
                channelNotificationSubSwitchBean.setSound(false, false);
            }
            if ((type & FLAG_BIT_2) == FLAG_BIT_2) {
                channelNotificationSubSwitchBean.setVibrate(false, false);
            }
            if ((type & FLAG_BIT_4) == FLAG_BIT_4) {
                channelNotificationSubSwitchBean.setLockScreen(false, false);
            }
            if ((type & FLAG_BIT_8) == FLAG_BIT_8) {
                channelNotificationSubSwitchBean.setBanner(false, false);
            }
            
            if (channelNotificationSubSwitchBean.hasAnySwitch()) {
                switchList.add(channelNotificationSubSwitchBean);
            }
        }
        
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "generateChannelSwitchFromRecorder: " + switchList);
        }
        return switchList;
    }

    /**
     * Relies on generateSuppressedChannelSwitches returning a mutable ArrayList so the category
     * entry can be appended last.
     */
    public List<ChannelNotificationSubSwitchBean> generateChannelSwitchesWithCategory(Context context, AppNotificationSwitchDataEntity appNotificationSwitchData, CategoryChannelInfo categoryChannelInfo, List<String> channelIds) {
        List<ChannelNotificationSubSwitchBean> channelNotificationSubSwitchBeans = generateSuppressedChannelSwitches(context, appNotificationSwitchData, channelIds);

        ChannelNotificationSubSwitchBean categoryChannelSwitch = generateChannelSwitchForCategoryChannelInfo(appNotificationSwitchData.getPackageName(), categoryChannelInfo);
        channelNotificationSubSwitchBeans.add(categoryChannelSwitch);

        return channelNotificationSubSwitchBeans;
    }

    /**
     * Combines app-level suppression with one entry per configured category channel that the app
     * lists.
     */
    public final List<ChannelNotificationSubSwitchBean> generateChannelSwitchesForApp(
            Context context,
            AppNotificationSwitchDataEntity appNotificationSwitchData,
            AppNotificationSubSwitchEntity appNotificationSubSwitchEntity,
            AppInfo appInfo,
            List<CategoryChannelInfo> categoryChannelInfoList,
            List<String> channelIds) {
        List<ChannelNotificationSubSwitchBean> channelNotificationSubSwitchBeans = new ArrayList<>(); // 需要禁用通知的渠道

        // Non-category channels are switched off only when the app-level entry marked at least one
        // sub-switch.
        if (appNotificationSubSwitchEntity.hasAnySwitch()) {
            channelNotificationSubSwitchBeans = generateSuppressedChannelSwitches(context, appNotificationSwitchData, channelIds);
        }

        List<String> appChannelIds = appInfo.getChannels();
        // An empty category list returns early and adds no category entries.
        if (appChannelIds == null || appChannelIds.isEmpty() || categoryChannelInfoList.isEmpty()) {
            return channelNotificationSubSwitchBeans;
        }
        // App channel ids with no matching category entry are ignored. An id listed twice produces
        // two entries.
        for (String appChannelId : appChannelIds) {
            for (CategoryChannelInfo categoryChannelInfo : categoryChannelInfoList) {
                if (categoryChannelInfo.getId().equals(appChannelId)) {
                    // 提交分类通道通知开关数据
                    ChannelNotificationSubSwitchBean channelNotificationSubSwitchBean = generateChannelSwitchForCategoryChannelInfo(appNotificationSwitchData.getPackageName(), categoryChannelInfo);
                    channelNotificationSubSwitchBeans.add(channelNotificationSubSwitchBean);
                    break;
                }
            }
        }

        return channelNotificationSubSwitchBeans;
    }

    /**
     * Parses the stored JSON on every call, so callers always see the current store contents.
     * Callers also check the result for null.
     */
    public final List<CategoryChannelInfo> getCategoryChannelInfoList() {
        CategoryConfigStore store = CategoryConfigStore.ConfigStoreHolder.getInstance();
        String jsonCategoryChannelInfoList = store.getStringData("cat_channel_config_channels", "");
        return AppInfoParser.parseCategoryChannelInfoList(jsonCategoryChannelInfoList);
    }

    /**
     * Returns -1 when no version has been stored.
     */
    public final long getCategoryChannelVersion() {
        CategoryConfigStore store = CategoryConfigStore.ConfigStoreHolder.getInstance();
        return store.getLongData("cat_channel_config_version", -1);
    }

    /**
     * The two fixed ids are used only when the category list is null or empty. Otherwise the list
     * is replaced by the category ids alone.
     */
    public final List<String> getChannelIds(List<CategoryChannelInfo> categoryChannelInfoList) {
        List<String> channelIds = new ArrayList<>();
        channelIds.add("Silent PUSH");
        channelIds.add("Heytap PUSH");

        if (categoryChannelInfoList != null && !categoryChannelInfoList.isEmpty()) {
            channelIds = (List<String>) categoryChannelInfoList.stream()
                    .map(new CategoryChannelIdMapper(0))
                    .collect(Collectors.toList());
        }
        return channelIds;
    }

    /**
     * isForcedDisabled always returns false, so in practice this is the negation of
     * isOsVersionSupported.
     */
    public boolean isCategoryConfigDisabled() {
        if (isForcedDisabled()) {
            return true;
        }

        return !isOsVersionSupported();
    }

    /**
     * Both bounds are inclusive. An empty minOS or maxOS makes compareOSVersion return false, so
     * the device counts as unsupported. E.g. device "V13.1" with min "13.0" and max "14" is
     * supported.
     */
    public boolean isOsVersionSupported() {
        // OS版本 ≥ minOS 且 OS版本 ≤ maxOS
        String deviceVersion = DeviceInfo2.getOplusRomVersion();
        CategoryConfigStore store = CategoryConfigStore.ConfigStoreHolder.getInstance();
        String minOS = store.getStringData("cat_channel_config_minOS", "");
        String maxOS = store.getStringData("cat_channel_config_maxOS", "");

        if (McsLog.isLogOrHLogEnabled()) {
            StringBuilder sb = new StringBuilder("isOSVersionSupported for category: deviceVersion = ");
            StringLogger.appendAndLog(sb.append(deviceVersion).append(", minOS = ").append(minOS).append(", maxOS = "), maxOS, TAG);
        }

        return compareOSVersion(deviceVersion, minOS) && compareOSVersion(maxOS, deviceVersion);
    }

    /**
     * Fixed at false, so this never disables the feature.
     */
    public boolean isForcedDisabled() {
        return false;
    }

    /**
     * Runs the parse and report on the calling thread, without the OS-range or registration checks
     * of dealCategoryChannelConfig.
     */
    public final void runCategoryChannelConfig(Context context) {
        parseAndCreateCategoryChannels(context);
    }

    /**
     * Runs suppression on the calling thread without the checks in dealSuppressAppConfig, and does
     * not update the last-run timestamp.
     */
    public final void runSuppressAppConfig(Context context) {
        suppressAppNotifications(context);
    }
}
