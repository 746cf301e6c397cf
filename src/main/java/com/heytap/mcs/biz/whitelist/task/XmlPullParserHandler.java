/*
 * Applies a notification white-list delivered as XML. setVersion walks the document with a pull
 * parser and turns each package element, its channel children and an optional default element into
 * white-list beans. Each package is stored when its end tag is read, and the beans are handed to
 * background permission tasks in batches of 50 and once more at the end. Packages that no longer
 * appear get reset beans built from the default values, and a version element that is not newer
 * than the local one stops the parse. The version, config id and old-data cleanup are recorded
 * only once every batch task reports success. getSettings has to run first so that cloudConfigId
 * is set for the statistics calls.
 */
package com.heytap.mcs.biz.whitelist.task;

import android.app.NotificationChannel;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.AnyThread;
import app.context.AppContextHolder;
import notify.whitelist.NotificationWhiteListCache;
import notification.api.NotificationManagerApi;
import com.heytap.mcs.addition.category.CategoryChannelManager;
import com.heytap.mcs.addition.category.CategoryConfigStore;
import com.heytap.mcs.addition.category.CategoryRecordStore;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.addition.notifi.NotifiPermissionManager;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.taldalor.model.notification.NotificationWhiteListBean;
import com.heytap.mcs.taldalor.model.notification.NotificationWhiteListChannelBean;
import com.heytap.mcs.utils.ThreadUtils;
import app.db3.NotificationWhiteListStore;
import app.log.McsLog;
import app.notifications.NotificationSettingsProvider;
import welbevan.OptionRegistry;
import packageutil.PackageHelper;
import rom.update.ConfigSnapshot;
import rom.update.ConfigSource;
import rom.update.RomConfigListManager;
import settings.NotificationWhiteListStatus;
import app.task2.InitPermissionTask;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlPullParserHandler implements ConfigSource {
    public final boolean forceUpdate;
    /**
     * Decides whether batches become background permission tasks or only a one-time statistics
     * event, in submitPendingBeans.
     */
    public final boolean notificationManagerEnabled;
    public final Context context;
    public final OptionRegistry optionRegistry;
    public static final String TAG = "XmlPullParserHandler";
    public static final String VERSION = "version";
    /**
     * Set by getSettings. Used as the config id in every statistics call and stored with the
     * version on success.
     */
    public String cloudConfigId;
    /**
     * Stays "" until the text of a version element is accepted, so packages stored before that
     * point get "".
     */
    public String version = "";
    /**
     * Pending batch keyed by package name. It is cleared by each submitPendingBeans call, so it
     * never holds more than one batch.
     */
    public final Map<String, NotificationWhiteListBean> whiteListBeans = new HashMap<>();
    /**
     * Every non-empty package name read in this parse, duplicates included. These names are
     * excluded from the reset step.
     */
    public final List<String> parsedPackageNames = new ArrayList<>();
    /**
     * Cached package list. When it is non-empty, its entries minus the parsed names are the
     * packages to reset.
     */
    public final List<String> systemPackages;
    /**
     * Built from the latest default element. It fills package elements that come after it and
     * enables the reset step.
     */
    public NotificationWhiteListBean defaultBean = null;
    /**
     * Package whose child elements are being read. It is null between packages, so channel
     * elements outside a package are ignored.
     */
    public String currentPackageName = null;
    /**
     * Stays null when category config is disabled or either config string is empty, and then no
     * package counts as a category app.
     */
    public String[] categoryCachedApps = null;
    /**
     * Makes sure the disabled-manager statistics event is sent at most once per handler.
     */
    public boolean statisticsReported = false;

    /**
     * Element names matched in setVersion.
     */
    public static final String PACKAGE = "package";
    public static final String CHANNEL = "channel";
    public static final String DEFAULT = "default";

    /**
     * Reads registration state, the cached package list and, if category config is enabled and
     * both config strings are set, the cached category app keys.
     */
    public XmlPullParserHandler(Context context, boolean forceUpdate, OptionRegistry attributeConverter) {
        this.context = context;
        this.forceUpdate = forceUpdate;
        optionRegistry = attributeConverter;
        boolean isNotificationEnabled = NotificationSettingsProvider.isSelfRegistered(context);
        notificationManagerEnabled = isNotificationEnabled;
        if (McsLog.isInfoEnabled()) {
            McsLog.infoLogTagged(TAG, "isNotificationManagerEnable: " + isNotificationEnabled);
        }
        systemPackages = NotificationWhiteListCache.getCache(this.context);
        boolean isCategoryConfigDisabled = CategoryChannelManager.getInstance().isCategoryConfigDisabled();
        if (!isCategoryConfigDisabled) {
            String categoryConfigApp = CategoryConfigStore.ConfigStoreHolder.getInstance().getStringData("cat_channel_config_apps", "");
            String categoryConfigChannel = CategoryConfigStore.ConfigStoreHolder.getInstance().getStringData("cat_channel_config_channels", "");
            // This early return also skips the debug log below. categoryCachedApps is then left
            // null.
            if (TextUtils.isEmpty(categoryConfigApp) || TextUtils.isEmpty(categoryConfigChannel)) {
                return;
            }
            CategoryRecordStore CCMRecordStore = new CategoryRecordStore();
            categoryCachedApps = CCMRecordStore.getAllCachedKeys();

            if (McsLog.logEnabled) {
                StringLogAppender.appendAndLog(new StringBuilder("parseAndCreateCategoryChannels: appInfoList :"), Arrays.toString(categoryCachedApps) ,"XmlPullParserHandler");
            }
        }
        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "systemPkgData = " + systemPackages);
        }
    }


    /**
     * Parses the whole document in one pass, applies it and reports the outcome. Any exception,
     * including a non-numeric version or a task timeout, ends in the catch block.
     */
    @Override
    public void setVersion(String xml) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            // One future per submitted batch. All of them are awaited after parsing.
            ArrayList<Future<Boolean>> futures = new ArrayList<>();
            String tagName = "";
            // values "2"/"-2" given on a package element; they apply to all channels of that package
            String allPermission = null;
            String allSound = null;
            String allVibrate = null;
            String allBanner = null;
            String allLock = null;
            // Event codes follow XmlPullParser: 1 end of document, 2 start tag, 3 end tag, 4 text.
            while (eventType != 1) {
                if (eventType == 2) {
                    tagName = parser.getName();
                    if (McsLog.isLogEnabled()) {
                        McsLog.debugTagged(TAG, "start element: " + tagName);
                    }
                    switch (tagName) {
                        case PACKAGE: {
                            String packageName = "";
                            String permission = null;
                            String sound = null;
                            String vibrate = null;
                            String banner = null;
                            String lock = null;
                            String badge = null;
                            String badgeSupport = null;
                            String promote = null;
                            String permissionStatus = null;
                            String soundStatus = null;
                            String vibrateStatus = null;
                            String bannerStatus = null;
                            String lockStatus = null;
                            String badgeStatus = null;
                            String badgeSupportStatus = null;
                            String promoteStatus = null;

                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                String attributeName = parser.getAttributeName(i);
                                String attributeValue = parser.getAttributeValue(i);
                                // Only the raw values "2" and "-2" count as package-wide values.
                                // For example state="2" sets allPermission to
                                // resolve("state","2"), while state="1" sets it to null.
                                String allValue = ("2".equals(attributeValue) || "-2".equals(attributeValue)) ? attributeValue : null;
                                if ("name".equals(attributeName)) {
                                    packageName = attributeValue;
                                } else if ("state".equals(attributeName)) {
                                    permission = optionRegistry.resolve("state", attributeValue);
                                    // Status is "1" when the registry maps the value and "0" when
                                    // it does not. It stays null when the attribute is absent.
                                    permissionStatus = permission != null ? "1" : "0";
                                    allPermission = allValue != null ? optionRegistry.resolve("state", allValue) : null;
                                } else if ("sound".equals(attributeName)) {
                                    sound = optionRegistry.resolve("sound", attributeValue);
                                    soundStatus = sound != null ? "1" : "0";
                                    allSound = allValue != null ? optionRegistry.resolve("sound", allValue) : null;
                                } else if ("vibrate".equals(attributeName)) {
                                    vibrate = optionRegistry.resolve("vibrate", attributeValue);
                                    vibrateStatus = vibrate != null ? "1" : "0";
                                    allVibrate = allValue != null ? optionRegistry.resolve("vibrate", allValue) : null;
                                } else if ("banner".equals(attributeName)) {
                                    banner = optionRegistry.resolve("banner", attributeValue);
                                    bannerStatus = banner != null ? "1" : "0";
                                    allBanner = allValue != null ? optionRegistry.resolve("banner", allValue) : null;
                                } else if ("lock_screen".equals(attributeName)) {
                                    lock = optionRegistry.resolve("lock_screen", attributeValue);
                                    lockStatus = lock != null ? "1" : "0";
                                    allLock = allValue != null ? optionRegistry.resolve("lock_screen", allValue) : null;
                                } else if ("badge_option".equals(attributeName)) {
                                    badge = optionRegistry.resolve("badge_option", attributeValue);
                                    badgeStatus = badge != null ? "1" : "0";
                                } else if ("badge".equals(attributeName)) {
                                    badgeSupport = optionRegistry.resolve("badge", attributeValue);
                                    badgeSupportStatus = badgeSupport != null ? "1" : "0";
                                } else if ("promote".equals(attributeName)) {
                                    promote = optionRegistry.resolve("promote", attributeValue);
                                    promoteStatus = promote != null ? "1" : "0";
                                }
                            }
                            if (McsLog.isLogEnabled()) {
                                McsLog.debugTagged(TAG, "packageName = " + packageName + ", permission = " + permission + ",sound = " + sound + ", vibrate = " + vibrate + ",banner = " + banner + ", lock = " + lock + ",badge = " + badge + ",badgeSupport = " + badgeSupport + ",permissionStatus = " + permissionStatus + ",soundStatus = " + soundStatus + ",vibrateStatus = " + vibrateStatus + ",bannerStatus = " + bannerStatus + ",lockStatus = " + lockStatus + ",badgeStatus = " + badgeStatus + ",badgeSupportStatus = " + badgeSupportStatus);
                            }
                            // A nameless package creates no bean and leaves currentPackageName as
                            // it was, which is null after the previous package's end tag. Its
                            // channels are therefore skipped too.
                            if (TextUtils.isEmpty(packageName)) {
                                break;
                            }
                            currentPackageName = packageName;
                            NotificationWhiteListBean bean = new NotificationWhiteListBean(packageName, permission, sound, vibrate, banner, lock, badge, badgeSupport, promote);
                            boolean isCategoryApp = false;
                            // Linear scan of the cached category keys. The same check is repeated
                            // for reset packages below.
                            if (categoryCachedApps != null) {
                                for (String cachedApp : categoryCachedApps) {
                                    if (bean.getPackageName().equals(cachedApp)) {
                                        isCategoryApp = true;
                                        break;
                                    }
                                }
                            }
                            bean.setNotificationWhiteListStatusBean(new NotificationWhiteListStatus(permissionStatus, soundStatus, vibrateStatus, bannerStatus, lockStatus, badgeStatus, badgeSupportStatus, promoteStatus));
                            // Defaults are filled in only if a default element came earlier in the
                            // document. Packages before it keep their own values only.
                            NotificationWhiteListBean defaults = defaultBean;
                            if (defaults != null) {
                                bean.fillingData(defaults, isCategoryApp, true);
                            }
                            // A repeated package name replaces the map entry but is appended to
                            // parsedPackageNames again.
                            whiteListBeans.put(bean.getPackageName(), bean);
                            parsedPackageNames.add(bean.getPackageName());
                            break;
                        }
                        case CHANNEL: {
                            if (!TextUtils.isEmpty(currentPackageName)) {
                                String packageName = currentPackageName;
                                // These start as "", but a resolve call may still leave any of
                                // them null.
                                String channelId = "";
                                String permission = "";
                                String sound = "";
                                String vibrate = "";
                                String banner = "";
                                String lock = "";
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    String attrName = parser.getAttributeName(i);
                                    String attributeValue = parser.getAttributeValue(i);
                                    if ("id".equals(attrName)) {
                                        channelId = attributeValue;
                                    } else if ("state".equals(attrName)) {
                                        permission = optionRegistry.resolve("state", attributeValue);
                                    } else if ("sound".equals(attrName)) {
                                        sound = optionRegistry.resolve("sound", attributeValue);
                                    } else if ("vibrate".equals(attrName)) {
                                        vibrate = optionRegistry.resolve("vibrate", attributeValue);
                                    } else if ("banner".equals(attrName)) {
                                        banner = optionRegistry.resolve("banner", attributeValue);
                                    } else if ("lock_screen".equals(attrName)) {
                                        lock = optionRegistry.resolve("lock_screen", attributeValue);
                                    }
                                    // The package-wide values override the channel's own ones and
                                    // are re-applied after each attribute. For example, a package
                                    // with state="2" and a channel with state="1" gives the
                                    // channel the resolved "2".
                                    if (allPermission != null && !allPermission.isEmpty()) {
                                        permission = allPermission;
                                    }
                                    if (allSound != null && !allSound.isEmpty()) {
                                        sound = allSound;
                                    }
                                    if (allVibrate != null && !allVibrate.isEmpty()) {
                                        vibrate = allVibrate;
                                    }
                                    if (allBanner != null && !allBanner.isEmpty()) {
                                        banner = allBanner;
                                    }
                                    if (allLock != null && !allLock.isEmpty()) {
                                        lock = allLock;
                                    }
                                }
                                if (McsLog.isLogEnabled()) {
                                    McsLog.debugTagged(TAG, "packageName = " + packageName + ",channelId = " + channelId + ", permission = " + permission + ",sound = " + sound + ", vibrate = " + vibrate + ",banner = " + banner + ", lock = " + lock);
                                }
                                // "specify" marks a channel named explicitly in the XML, as
                                // opposed to the "all" beans added at the package end tag.
                                NotificationWhiteListChannelBean specifyBean = new NotificationWhiteListChannelBean(packageName, channelId, permission, sound, vibrate, banner, lock, "specify");
                                // The package bean is still in the map here because batches are
                                // flushed only at package end tags.
                                whiteListBeans.get(currentPackageName).getChannelBeans().add(specifyBean);
                            }
                            break;
                        }
                        case DEFAULT: {
                            String permission = null;
                            String sound = null;
                            String vibrate = null;
                            String banner = null;
                            String lock = null;
                            String badge = null;
                            String badgeSupport = null;
                            String promote = null;
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                String attrName = parser.getAttributeName(i);
                                String attributeValue = parser.getAttributeValue(i);
                                if ("state".equals(attrName)) {
                                    permission = optionRegistry.resolve("state", attributeValue);
                                } else if ("sound".equals(attrName)) {
                                    sound = optionRegistry.resolve("sound", attributeValue);
                                } else if ("vibrate".equals(attrName)) {
                                    vibrate = optionRegistry.resolve("vibrate", attributeValue);
                                } else if ("banner".equals(attrName)) {
                                    banner = optionRegistry.resolve("banner", attributeValue);
                                } else if ("lock_screen".equals(attrName)) {
                                    lock = optionRegistry.resolve("lock_screen", attributeValue);
                                } else if ("badge_option".equals(attrName)) {
                                    badge = optionRegistry.resolve("badge_option", attributeValue);
                                } else if ("badge".equals(attrName)) {
                                    badgeSupport = optionRegistry.resolve("badge", attributeValue);
                                } else if ("promote".equals(attrName)) {
                                    promote = optionRegistry.resolve("promote", attributeValue);
                                }
                            }
                            if (McsLog.isLogEnabled()) {
                                McsLog.debugTagged(TAG, "defaultPermission = " + permission + ",defaultSound = " + sound + ", defaultVibrate = " + vibrate + ",defaultBanner = " + banner + ", defaultLock = " + lock + ",defaultBadge = " + badge + ",defaultBadgeSupport = " + badgeSupport + ",defaultPromote = " + promote);
                            }
                            // A later default element replaces this one, and only packages after
                            // it use the new values.
                            defaultBean = new NotificationWhiteListBean(permission, sound, vibrate, banner, lock, badge, badgeSupport, true, promote);
                            break;
                        }
                    }
                } else if (eventType == 3) {
                    String name = parser.getName();
                    if (PACKAGE.equals(name)) {
                        NotificationWhiteListBean packageBean = whiteListBeans.get(currentPackageName);
                        if (McsLog.isLogEnabled()) {
                            McsLog.debugTagged(TAG, "end element: notificationWhiteListBean:" + packageBean + " mPackageName:" + currentPackageName);
                        }
                        // Expanding to device channels happens only when at least one package-wide
                        // value was given.
                        if (packageBean != null && ((allPermission != null && !allPermission.isEmpty()) || ((allSound != null && !allSound.isEmpty()) || ((allVibrate != null && !allVibrate.isEmpty()) || ((allBanner != null && !allBanner.isEmpty()) || (allLock != null && !allLock.isEmpty())))))) {
                            String packageName = currentPackageName;
                            // Looks up the channels registered for the package under the uid of
                            // the current user.
                            List<NotificationChannel> notificationChannels = NotificationManagerApi.getNotificationChannelsForPackage(packageName, PackageHelper.getUidForUser(context, packageName, AppContextHolder.getUserId()), false);
                            List<NotificationWhiteListChannelBean> channelBeans = packageBean.getChannelBeans();
                            for (NotificationChannel channel : notificationChannels) {
                                NotificationWhiteListChannelBean allBean = new NotificationWhiteListChannelBean(currentPackageName, channel.getId(), allPermission, allSound, allVibrate, allBanner, allLock, "all");
                                if (McsLog.isLogEnabled()) {
                                    McsLog.debugTagged(TAG, "end element: channelBean:" + allBean + " mPackageName:" + currentPackageName);
                                }
                                boolean find = false;
                                // An explicit "specify" bean takes precedence, so "all" beans are
                                // added only for channels not named in the XML.
                                for (NotificationWhiteListChannelBean channelBean : channelBeans) {
                                    if (channel.getId().equals(channelBean.getChannelId())) {
                                        find = true;
                                    }
                                }
                                if (!find) {
                                    packageBean.getChannelBeans().add(allBean);
                                }
                            }
                        }
                        if (packageBean != null) {
                            // Written to the store right away with whatever version has been
                            // accepted so far, independent of whether the background tasks
                            // succeed.
                            NotificationWhiteListStore.addWhiteList(context, packageBean, version);
                        }
                        if (McsLog.isLogEnabled()) {
                            McsLog.debugTagged(TAG, "end element: " + name + " mPackageName:" + currentPackageName + " notificationWhiteListBeans:" + whiteListBeans.size());
                        }
                        // Flushes a batch once 50 packages are pending. For example, 120 packages
                        // give flushes after the 50th and 100th, and the last 20 go out after
                        // parsing.
                        if (whiteListBeans.size() >= 50) {
                            Future<Boolean> submit = submitPendingBeans();
                            if (submit != null) {
                                futures.add(submit);
                            }
                        }
                        // Clears per-package state so package-wide values cannot leak into the
                        // next package.
                        currentPackageName = null;
                        allPermission = null;
                        allSound = null;
                        allVibrate = null;
                        allBanner = null;
                        allLock = null;
                    }
                    // Cleared on every end tag, so text after a closing tag is never taken as the
                    // version.
                    tagName = "";
                } else if (eventType == 4) {
                    String trim = parser.getText().trim();
                    // The hash check is only a shortcut, and equals decides.
                    if (tagName.hashCode() == 351608024 && tagName.equals(VERSION)) {
                        // For example, a local value of 100 stops the parse for XML version 99 or
                        // 100 and accepts 101.
                        long currentVersion = NotifiPermissionManager.getInstance().getLastTime();
                        if (currentVersion > Long.parseLong(trim)) {
                            if (McsLog.isInfoEnabled()) {
                                McsLog.infoLogTagged(TAG, "The rus version number is smaller than the local version number");
                            }
                            // Returning here skips batch submission, statistics and bookkeeping,
                            // but packages stored before this point remain.
                            return;
                        }
                        if (currentVersion == Long.parseLong(trim)) {
                            if (McsLog.isInfoEnabled()) {
                                McsLog.infoLogTagged(TAG, "The xml data has not changed");
                            }
                            return;
                        }
                        version = trim;
                    }
                }
                eventType = parser.next();
            }

            // Without a default element no package is reset.
            if (defaultBean != null) {
                List<String> packageNamesToReset;
                if (systemPackages != null && !systemPackages.isEmpty()) {
                    // removeAll changes the cached list itself and leaves only the packages the
                    // XML no longer names.
                    systemPackages.removeAll(parsedPackageNames);
                    packageNamesToReset = systemPackages;
                } else {
                    packageNamesToReset = NotificationWhiteListStore.getPackagesToReset(context, version, parsedPackageNames);
                }
                if (packageNamesToReset != null) {
                    for (String packageName : packageNamesToReset) {
                        boolean isCategoryApp = false;
                        if (categoryCachedApps != null) {
                            for (String cachedApp : categoryCachedApps) {
                                if (packageName.equals(cachedApp)) {
                                    isCategoryApp = true;
                                    break;
                                }
                            }
                        }
                        // Reset beans carry no channels and are tagged with the new version.
                        NotificationWhiteListBean resetBean = NotificationWhiteListBean.makeResetNotificationWhiteListBean(defaultBean, isCategoryApp);
                        resetBean.setPackageName(packageName);
                        resetBean.setChannelBeans(new ArrayList<>());
                        resetBean.setVersion(version);
                        // the permission is kept only if stored data of an older version carries one
                        boolean hasOldPermission = false;
                        for (NotificationWhiteListBean storedBean : NotificationWhiteListStore.queryStateData(context, packageName)) {
                            // Rows already carrying the new version are ignored, so only older
                            // stored data can keep the permission.
                            if (!storedBean.getVersion().equals(version) && storedBean.hasPermissionValue()) {
                                hasOldPermission = true;
                                break;
                            }
                        }
                        if (!hasOldPermission) {
                            resetBean.skipPermission();
                        }
                        // Reset beans go into the map after any flushes, so they travel in the
                        // final batch.
                        whiteListBeans.put(packageName, resetBean);
                    }
                }
            }
            // Sends whatever is left: the last partial batch plus reset beans.
            if (!whiteListBeans.isEmpty()) {
                final Future<Boolean> submit = submitPendingBeans();
                if (submit != null) {
                    futures.add(submit);
                }
            }
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "data version:" + version);
            }
            boolean result = true;

            // Each future gets up to 5 seconds, so three batches can wait up to 15 seconds. A
            // timeout throws and lands in the catch block, while a task that returns false only
            // clears result.
            for (Future<Boolean> task : futures) {
                boolean value = task.get(5L, TimeUnit.SECONDS);
                if ((result) && (!value)) {
                    result = false;
                }
            }
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "FutureTask result:" + result);
            }
            // When the notification manager is disabled no futures exist, so result stays true and
            // the success path runs.
            if (result) {
                // Recording the version here makes a later document with the same version stop
                // early.
                NotifiPermissionManager.getInstance().setStringValue(version, cloudConfigId);

                // Old-data cleanup and cache clearing happen only after every batch succeeded.
                NotificationWhiteListStore.deleteOldData(context, version);
                NotificationWhiteListCache.clearCache(context);
                OplusStatistics.onCloudConfigGet(context, "rus_xml_notification_white_list", cloudConfigId, null, "success");
            } else {
                // Reached when a task reported failure through runTaskSafely.
                OplusStatistics.onCloudConfigGet(context, "rus_xml_notification_white_list", cloudConfigId, null, "task_timeout");
            }
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "data list:" + NotificationWhiteListStore.queryAllData(context).size());
            }
        } catch (Exception e2) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "parseResult() error." + Log.getStackTraceString(e2));
            }
            // Records the version reached so far, which is "" if the version element was never
            // accepted.
            NotifiPermissionManager.getInstance().setLastPackage(version);
            try {
                // If reporting with the config id fails, the event is sent again with an empty id.
                OplusStatistics.onCloudConfigGet(context, "rus_xml_notification_white_list", cloudConfigId, null, "xml_parse_exception");
            } catch (Exception e3) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, "parseResult() error. Exception " + e3);
                }
                OplusStatistics.onCloudConfigGet(context, "rus_xml_notification_white_list", "", null, "xml_parse_exception");
            }
        }

    }

    /**
     * Returns "" until setVersion accepts a version element.
     */
    @Override
    public String getVersion() {
        return version;
    }

    /**
     * Fetches the filtered config and records its id, or "" when there is none, for later
     * statistics calls.
     */
    @Override
    public ConfigSnapshot getSettings() {
        ConfigSnapshot snapshot = RomConfigListManager.getFiltrateConfig();
        if (snapshot != null) {
            cloudConfigId = snapshot.getConfigId();
        } else {
            cloudConfigId = "";
        }
        return snapshot;
    }

    public enum ParserStatus {
        IDLE,
        PARSING_DEFAULT_DATA,
        PARSING_VERSION,
        PARSING_TYPE,
        PARSING_NOTIFICATION
    }

    /**
     * Builds a new bean from each pending entry and clears the map in both branches. When the
     * manager is disabled, the beans are dropped after a one-time report and null is returned.
     */
    @AnyThread
    public final Future<Boolean> submitPendingBeans() {
        ArrayList<NotificationWhiteListBean> beanList = new ArrayList<>();
        for (Map.Entry<String, NotificationWhiteListBean> entry : whiteListBeans.entrySet()) {
            NotificationWhiteListBean bean = new NotificationWhiteListBean(entry.getValue());
            beanList.add(bean);
        }
        Future submitNotificationTask = null;
        String updateType = "list_update";
        String source = "rus_xml";
        boolean isNotificationManagerEnable = this.notificationManagerEnabled;
        if (isNotificationManagerEnable) {
            InitPermissionTask task = new InitPermissionTask("NotificationPermissionConfigTask", new NotificationPermissionConfigTask(context, beanList, updateType, cloudConfigId, source));
            // The task runs on the fixed pool, and the future yields runTaskSafely's result.
            submitNotificationTask = ThreadUtils.submitFixed(()-> {
                return    runTaskSafely(task);
                     });
        } else {
            if (!statisticsReported) {
                statisticsReported = true;
                // Each report gets a random request id. The trailing "2" and source are passed as
                // they stand.
                String requestId = UUID.randomUUID().toString();
                OplusStatistics.onNotificationSwitchAction(context, requestId, cloudConfigId, updateType, (String) null, (String) null, (String) null, (String) null, (String) null, (String) null, (String) null,  "2", source);
            }
        }
        whiteListBeans.clear();
        return submitNotificationTask;
    }

    /**
     * Runs the task on the calling thread. It returns false for any Exception, but Errors
     * propagate and surface from Future.get.
     */
    public static Boolean runTaskSafely(InitPermissionTask task) {
        try {
            task.run();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
