/*
 * Drives a notification-permission screen. initializePermissionInfo reads four strings from a
 * Bundle into a PermissionInfo. loadAppList splits the comma-separated package lists, drops
 * uninstalled packages (and, for the recommended list, packages whose notifications are already
 * enabled), hands the rest to the view and reports an exposure event. Switch callbacks go through
 * applyPermissions, which writes the new state in one NotificationSettingsProvider call and
 * reports a click event. permissionInfo, appPkgList and recommendPkgList are shared state, so
 * initializePermissionInfo must run before loadAppList, and loadAppList must run before
 * switchAllPermissions has anything to act on.
 */
package app.permission2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.heytap.mcs.biz.statistics.OplusStatistics;

import app.notifications.PermissionItem;
import app.notifications.PermissionDataConvert;
import app.notifications.PermissionInfo;
import app.notifications.NotificationSettingsProvider;

import app.log.McsLog;

import app.push.notify.NotificationHelper;

import app.context.AppContextHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;

/**
 * 通知权限开关功能的Presenter基础实现
 */
public class PermissionSwitchPresenter implements NotificationPermissionContract.PermissionPresenter {
    // 分隔符和固定值
    public static final String SEPARATOR_COMMA = ",";
    /**
     * In every list sent to statistics, the pipe replaces commas; it also joins the rejected
     * package names and their reason codes.
     */
    public static final String SEPARATOR_PIPE = "|";
    // 数据键常量
    public static final String NOTIFICATION_PKG_LIST_KEY = "notification_pkg_list";
    public static final String PERMISSION_CARD_REC_PKG_LIST_KEY = "permission_card_rec_pkg_list";
    public static final String NOTIFICATION_SCENES_KEY = "notification_scenes";
    public static final String MESSAGE_ID_KEY = "message_id";
    /**
     * A per-package result code equal to this is the only one applyPermissions files under its
     * failed-package list.
     */
    public static final String VALUE_ZERO = "0";
    // 引用
    public final NotificationPermissionContract.PermissionView view;
    public final Context context;
    /**
     * Set by initializePermissionInfo; stays null after a null Bundle, and loadAppList then shows
     * the empty state.
     */
    public PermissionInfo permissionInfo;
    /**
     * Holds the normal-list packages that passed splitPackages; it is replaced on each loadAppList
     * and read by switchAllPermissions.
     */
    public List<String> appPkgList = new ArrayList<>();
    /**
     * Same role for the recommended list; it can be the empty list used when the recommended
     * branch skips splitting.
     */
    public List<String> recommendPkgList = new ArrayList<>();

    public PermissionSwitchPresenter(NotificationPermissionContract.PermissionView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * 从intent中初始化权限信息对象
     *
     * @param bundle Bundle数据
     */
    @Override
    public void initializePermissionInfo(Bundle bundle) {
        // A null Bundle leaves any earlier permissionInfo in place.
        if (bundle == null) {
            return;
        }
        // A missing key yields null, which loadAppList treats as an absent list.
        String notificationPkgList = bundle.getString(NOTIFICATION_PKG_LIST_KEY);
        String permissionCardRecPkgList = bundle.getString(PERMISSION_CARD_REC_PKG_LIST_KEY);
        String notificationScenes = bundle.getString(NOTIFICATION_SCENES_KEY);
        String messageId = bundle.getString(MESSAGE_ID_KEY);
        permissionInfo = new PermissionInfo(notificationPkgList, permissionCardRecPkgList,
                notificationScenes, messageId);
        if (notificationPkgList != null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("intent pkg list :" + notificationPkgList);
            }
        }
        if (permissionCardRecPkgList != null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("intent recommend pkg list :" + permissionCardRecPkgList);
            }
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debug("initializePermissionInfo:  permissionInfo = " + permissionInfo.toString());
        }
    }

    /**
     * 加载应用列表和配置
     */
    @Override
    public void loadAppList() {
        // 检查权限信息有效性
        if (permissionInfo == null || (permissionInfo.getNotificationPkgList() == null && permissionInfo.getRecommendNotificationPkgList() == null)) {
            // Reached when nothing was initialized or both lists are null; no exposure event is
            // sent in this case.
            view.showEmptyState();
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged("PermissionSwitchPresenter", "permissionInfo is null or no content");
            }
            return;
        }
        // 初始化数据结构
        List<String> validItems = new ArrayList<>();
        List<String> recommendValidItems = new ArrayList<>();
        // StringBuilder初始化
        StringBuilder invalidItemsBuilder = new StringBuilder();
        StringBuilder dbApplySucceedPkg = new StringBuilder();
        StringBuilder dbApplyFailedPkg = new StringBuilder();
        // An absent list is reported to statistics as an empty string.
        String pkgList = "";
        String recommendList = "";
        // 第一部分：处理普通应用列表
        if (permissionInfo.getNotificationPkgList() != null) {
            List<String> rawItems = new ArrayList<>();
            // 处理基础应用列表
            pkgList = permissionInfo.getNotificationPkgList();
            // Statistics get the list pipe-joined, e.g. "a,b,c" becomes "a|b|c"; the split below
            // still uses the original comma form.
            pkgList = pkgList.replaceAll(SEPARATOR_COMMA, SEPARATOR_PIPE);
            rawItems = Arrays.asList(permissionInfo.getNotificationPkgList().split(SEPARATOR_COMMA));
            List<Pair<String, Integer>> invalidDetails = new ArrayList<>();
            // 过滤无效应用
            validItems = splitPackages(rawItems, invalidDetails, false);
            loadAppPreferences(validItems);
            appPkgList = validItems;
            // 拼接无效应用信息
            if (!invalidDetails.isEmpty()) {
                for (Pair<String, Integer> detail : invalidDetails) {
                    // Only package names are collected here; reason codes of the normal list are
                    // not reported.
                    invalidItemsBuilder.append(detail.getFirst()).append(SEPARATOR_PIPE);
                }
            }
            // Turns "x|y|" into "x|y"; an empty builder stays empty.
            invalidItemsBuilder = trimTrailingSeparator(invalidItemsBuilder, SEPARATOR_PIPE);
        }
        // 第二部分：处理推荐应用列表（如果存在）
        if (permissionInfo.getRecommendNotificationPkgList() != null) {
            // The recommended list is split only when getChannelPkgList() equals "2". Otherwise
            // this empty list passes through splitPackages unchanged, the recommended section is
            // shown as empty, and recommendList stays "" in statistics.
            List<String> rawRecommendItems = new ArrayList<>();
            // 检查是否允许处理推荐列表
            if ("2".equals(permissionInfo.getChannelPkgList())) {
                // 获取完整的推荐列表字符串
                recommendList = permissionInfo.getRecommendNotificationPkgList();
                recommendList = recommendList.replaceAll(SEPARATOR_COMMA, SEPARATOR_PIPE);
                rawRecommendItems = Arrays.asList(permissionInfo.getRecommendNotificationPkgList().split(SEPARATOR_COMMA));
            }
            List<Pair<String, Integer>> recommendInvalidDetails = new ArrayList<>();
            // 过滤无效的推荐应用
            recommendValidItems = splitPackages(rawRecommendItems, recommendInvalidDetails, true);
            loadRecommendAppPreferences(recommendValidItems);
            recommendPkgList = recommendValidItems;
            // 拼接无效的推荐应用信息
            if (!recommendInvalidDetails.isEmpty()) {
                for (Pair<String, Integer> detail : recommendInvalidDetails) {
                    // These two builders carry the rejected recommended package names and their
                    // reason codes, index-aligned; e.g. uninstalled a and already-enabled b give
                    // "a|b" and "1|2".
                    dbApplySucceedPkg.append(detail.getFirst()).append(SEPARATOR_PIPE);
                    dbApplyFailedPkg.append(detail.getSecond()).append(SEPARATOR_PIPE);
                }
            }
            dbApplySucceedPkg = trimTrailingSeparator(dbApplySucceedPkg, SEPARATOR_PIPE);
            dbApplyFailedPkg = trimTrailingSeparator(dbApplyFailedPkg, SEPARATOR_PIPE);
        }
        // 上报统计数据
        OplusStatistics.onNotificationPermissionPageExposeEventRequest(context,
                pkgList,
                invalidItemsBuilder.toString(),
                recommendList,
                dbApplySucceedPkg.toString(),
                dbApplyFailedPkg.toString(),
                permissionInfo.getChannelPkgList(),
                permissionInfo.getRecommendChannelPkgList());
        // 检查是否显示空状态
        if (validItems.isEmpty() && recommendValidItems.isEmpty()) {
            // An absent list counts as empty here, so this fires only when neither list kept any
            // package.
            view.showEmptyState();
        }
    }

    /**
     * 应用批量开关切换
     *
     * @param checked     开关状态
     * @param isRecommend 是否为推荐应用
     */
    @Override
    public void switchAllPermissions(boolean checked, boolean isRecommend) {
        // Stays empty when the chosen list is null, so the call then does nothing.
        List<String> targetList = new ArrayList<>();
        // 根据isRecommend选择操作目标列表
        if (!isRecommend && appPkgList != null) {
            targetList = appPkgList;
        } else if (isRecommend && recommendPkgList != null) {
            targetList = recommendPkgList;
        }
        // 批量应用操作
        if (!targetList.isEmpty()) {
            List<String> pendingOperation = new ArrayList<>();
            // Only packages whose current notification state differs from checked are collected,
            // so a package already in the requested state gets no write and no statistics entry.
            for (String pkg : targetList) {
                // 获取当前权限状态
                boolean currentState = NotificationHelper.getInstance().isNotificationsEnabled(context, pkg, null, context.getUserId());
                // 状态转换检查
                if (checked != currentState) {
                    pendingOperation.add(pkg);
                }
            }
            // When every package already matches, applyPermissions is skipped and no click event
            // is sent.
            if (!pendingOperation.isEmpty()) {
                applyPermissions(pendingOperation.toArray(new String[0]), checked, isRecommend);
            }
        }
    }


    /**
     * 单个应用开关切换
     *
     * @param pkg         包名
     * @param checked     开关状态
     * @param isRecommend 是否为推荐应用
     */
    @Override
    public void switchPermission(String pkg, boolean checked, boolean isRecommend) {
        // A single toggle writes without comparing against the current state, unlike
        // switchAllPermissions.
        applyPermissions(new String[]{pkg}, checked, isRecommend);
    }

    /**
     * 包名列表过滤器（支持有效性验证和推荐应用过滤）
     *
     * @param rawItems       原始包名列表
     * @param invalidDetails 输出参数：被过滤的包名及原因（1：未安装，2：通知已开启）
     * @param isRecommend    是否为推荐应用列表
     * @return 处理后的有效包名列表
     */
    public final List<String> splitPackages(List<String> rawItems, List<Pair<String, Integer>> invalidDetails, boolean isRecommend) {
        // Returns the input itself for null or empty input, so a null list stays null and an empty
        // list stays the same instance.
        if (rawItems == null || rawItems.isEmpty()) {
            return rawItems;
        }

        // Works on a copy so that removals do not disturb the iteration over rawItems; remove
        // drops the first equal entry, so a package listed twice and rejected twice is removed
        // twice and reported twice.
        List<String> validList = new ArrayList<>(rawItems);
        // 遍历包名列表进行验证
        for (String pkg : rawItems) {
            // 验证应用安装状态
            if (!isPackageInstalled(pkg)) {
                // Uninstalled packages are rejected with code 1 before any permission check.
                validList.remove(pkg);
                invalidDetails.add(new Pair<>(pkg, 1)); // 未安装
                continue;
            }

            // 验证通知权限状态
            if (isRecommend && hasPermission(pkg)) {
                // Code 2 applies only to recommended lists; the normal list keeps packages whose
                // notifications are already enabled.
                validList.remove(pkg);
                invalidDetails.add(new Pair<>(pkg, 2)); // 通知已开启
            }
        }
        return validList;
    }

    /**
     * 权限数据应用实现（批量设置权限并记录操作详情）
     *
     * @param arr     目标包名列表
     * @param checked 开关状态（用于界面同步）
     * @param flag    推荐应用属性
     */
    public final void applyPermissions(String[] arr, boolean checked, boolean flag) {
        // 初始化统计数据
        String notificationPkgList = permissionInfo.getNotificationPkgList();
        // Expects initializePermissionInfo to have set permissionInfo, which is read directly.
        // permissionCardSub is a statistics code. With no comma in the notification list it is 2
        // for one package (4 when flag is set) and 3 for several. With a comma it is 7 or 9 for
        // one package and 6 or 8 for several, taking the higher value when flag is true. A null
        // list leaves 0. Example: list "a,b" with a single recommended toggle gives 9.
        boolean containCommaBoolean = false;
        int permissionCardSub = 0;
        if (notificationPkgList != null) {
            containCommaBoolean = notificationPkgList.contains(",");
            if (!containCommaBoolean) {
                boolean singleUpFlage = arr.length == 1;
                if (singleUpFlage) {
                    permissionCardSub = flag ? 4 : 2;
                } else {
                    permissionCardSub = 3;
                }
            }
            // The test uses the same separator as above, so at most one of the two blocks sets the
            // code.
            containCommaBoolean = notificationPkgList.contains(SEPARATOR_COMMA);
            if (containCommaBoolean) {
                boolean singleUpFlage = arr.length == 1;
                if (singleUpFlage) {
                    permissionCardSub = flag ? 9 : 7;
                } else {
                    permissionCardSub = flag ? 8 : 6;
                }
            }
        }

        // One call writes all packages; the returned Bundle carries per-package results and may be
        // null, in which case the event carries empty strings.
        Bundle inputBundle = NotificationSettingsProvider.updatePermissionForPackages(context, arr, checked);
        StringBuilder dbApplyFailedPkg = new StringBuilder();
        StringBuilder dbApplySucceedPkg = new StringBuilder();
        StringBuilder dbFailedReason = new StringBuilder();
        // 解析操作结果拼接策略
        if (inputBundle != null) {
            List<PermissionItem> resultList =
                    PermissionDataConvert.parseGrantResultList(inputBundle);
            if (resultList != null && !resultList.isEmpty()) {
                for (PermissionItem item : resultList) {
                    String resultType = item.getResultCode();
                    // Code "0" puts the package in the failed list; any other code adds the
                    // package and its code to the other two lists and sets its switch in the view
                    // to the opposite of checked.
                    if (VALUE_ZERO.equals(resultType)) {
                        dbApplyFailedPkg.append(item.getPackageName()).append(SEPARATOR_PIPE);
                    } else {
                        dbApplySucceedPkg.append(item.getPackageName()).append(SEPARATOR_PIPE);
                        dbFailedReason.append(item.getResultCode()).append(SEPARATOR_PIPE);
                        view.setPreferenceChecked(item.getPackageName(), !checked);
                    }
                }
            }
        }

        // Each of the three strings loses one trailing pipe, e.g. "a|b|" becomes "a|b"; empty
        // strings stay as they are.
        String failedPkgStr = dbApplyFailedPkg.toString();
        if (failedPkgStr.endsWith(SEPARATOR_PIPE)) {
            dbApplyFailedPkg = new StringBuilder(failedPkgStr.substring(0, failedPkgStr.length() - 1));
        }
        String succeedPkgStr = dbApplySucceedPkg.toString();
        if (succeedPkgStr.endsWith(SEPARATOR_PIPE)) {
            dbApplySucceedPkg = new StringBuilder(succeedPkgStr.substring(0, succeedPkgStr.length() - 1));
        }
        String failedReasonStr = dbFailedReason.toString();
        if (failedReasonStr.endsWith(SEPARATOR_PIPE)) {
            dbFailedReason = new StringBuilder(failedReasonStr.substring(0, failedReasonStr.length() - 1));
        }
        // flag is not sent by itself; it reaches statistics only through permissionCardSub.
        OplusStatistics.onNotificationPermissionPageClickEventRequest(context,
                dbApplyFailedPkg.toString(),
                dbApplySucceedPkg.toString(),
                dbFailedReason.toString(),
                permissionCardSub,
                checked,
                permissionInfo.getRecommendChannelPkgList());
    }

    /**
     * 判断包名是否存在
     */
    public final boolean isPackageInstalled(String item) {
        // getApplicationInfo throws NameNotFoundException for a package name the PackageManager
        // does not know; that is the only exception caught here.
        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getApplicationInfo(item, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reads the current notification state of pkg for the user from AppContextHolder, passing an
     * empty string where switchAllPermissions passes null.
     */
    public final boolean hasPermission(String pkg) {
        // 检查当前应用通知状态
        return NotificationHelper.getInstance().isNotificationsEnabled(context, pkg, "", AppContextHolder.getUserId());
    }

    /**
     * 加载应用偏好设置到界面
     *
     * @param pkgList 待加载的包名列表
     */
    public void loadAppPreferences(List<String> pkgList) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged("PermissionSwitchPresenter",
                    "[Normal] loadAppPreferences - pkgList=" + pkgList);
        }
        // A null context is treated the same as an empty list, so no preferences are added.
        if (pkgList == null || pkgList.isEmpty() || context == null) {
            view.updateAppState(true, null);
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged("PermissionSwitchPresenter", "[Normal] loadAppPreferences: 应用列表为空");
            }
            return;
        }
        // State is updated before the preferences are added; on the empty path the view gets true
        // with a null list instead.
        view.updateAppState(false, pkgList);
        view.addAllPreferences(pkgList);
    }

    /**
     * 加载推荐应用偏好设置到界面
     *
     * @param pkgList 待加载的包名列表
     */
    public void loadRecommendAppPreferences(List<String> pkgList) {
        // Mirrors loadAppPreferences for the recommended section, without the entry log.
        if (pkgList == null || pkgList.isEmpty() || context == null) {
            view.updateRecommendState(true, null);
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged("PermissionSwitchPresenter",
                        "[Recommend] loadRecommendAppPreferences: 应用列表为空");
            }
            return;
        }
        // 更新推荐应用界面
        view.updateRecommendState(false, pkgList);
        view.addRecommendPreferences(pkgList);
    }

    /**
     * Returns a new builder holding sb without its last character when sb ends with the separator,
     * and an empty builder otherwise. Callers only pass builders that are empty or end in a pipe,
     * so for them this drops the trailing pipe. The cut removes exactly one character.
     */
    public final StringBuilder trimTrailingSeparator(StringBuilder sb, String separator) {
        StringBuilder builder = new StringBuilder();
        if (sb.toString().endsWith(separator)) {
            String inputStr = sb.toString();
            builder = new StringBuilder(inputStr.substring(0, inputStr.length() - 1));
        }
        return builder;
    }
}
