/*
 * Prepares and draws notification-permission prompts that name other apps' packages.
 * applyAuthParams reads the comma-separated package list from the message's actionParameters JSON.
 * It drops packages that are not installed or enabled for the current user, or whose notifications
 * are already on, and records each dropped package under its reason. It then rewrites the
 * parameters, or reports a no-show event and returns false if nothing is left.
 * createSwitchNotification parses the keys that buildActionParam writes, picks a single- or
 * multi-package RemoteViews layout, and adds the lists to the statistics event.
 * createRecommendNotification takes its list and text from permission-page info instead, and both
 * need the recommend icon bitmap to proceed.
 */
package app.push.notify;

import app.callkit.BitmapUtil;
import app.callkit.NotificationColorUtil;
import app.common.AppResources;
import app.db3.OverdueMessageStore;
import app.launch.ExceptionLog;
import app.log.McsLog;
import app.openid.OpenIdInfo;
import app.push.dispatch2.MessageStore;
import app.push.notification.NotificationAuthHelper;
import app.push.notification.PermissionPageInfo;
import app.util.FlagUtils;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.taldalor.model.message.ButtonMessage;
import com.heytap.mcs.taldalor.model.message.MaterialImages;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.utils.ThreadUtils;

import compat.icon.IconFactory;
import app.context.AppContextHolder;
import packageutil.PackageHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 通知授权业务辅助工具类：解析 actionParameters 中的扩展字段、过滤未安装或通知已开启的包、
 * 构建单包/多包通知样式。
 */
public class NotificationAuthBizHelper {

    /**
     * JSON key holding the comma-separated package list; it is read by getNotificationPkgList and
     * parsePkgSwitchMap, and buildActionParam overwrites it only when it is already present.
     */
    public static final String KEY_NOTIFICATION_PKG_LIST = "notification_pkg_list";
    public static final String KEY_NOTIFICATION_SCENES = "notification_scenes";
    public static final String KEY_MESSAGE_ID = "message_id";

    public static final String VALUE_1 = "1";
    public static final String VALUE_2 = "2";

    public static final String SEPARATOR_COMMA = ",";
    public static final String SEPARATOR_IDEOGRAPHIC_COMMA ="、";
    /**
     * Statistics values use this in place of commas, so "a,b" is reported as "a|b".
     */
    public static final String SEPARATOR_PIPE = "|";

    public static final float ICON_SIZE_DP = 26.0F;
    /**
     * Corner radius passed to NotificationHelper2.scaleBitmap for the single-package icon on SDK
     * 36 and above.
     */
    public static final float CORNER_RADIUS_DP = 4.33F;

    /**
     * 将值以逗号追加到 map 中的指定字段，原值为空时直接赋值。
     */
    public static void appendMapValue(HashMap<String, String> map, String field, String newValue) {
        // A null or empty old value is handled the same way, so calling this with "a" and then "b"
        // gives "a" and then "a,b"; nothing stops a package from being added twice.
        String oldValue = map.get(field);
        if (TextUtils.isEmpty(oldValue)) {
            map.put(field, newValue);
        } else {
            map.put(field, oldValue + "," + newValue);
        }
    }

    /**
     * 授权切换样式：以推荐图标作为小图标，按包数量构建单包或多包样式。
     * 推荐图标加载失败时上报不展示原因并删除消息。
     */
    public static boolean createSwitchNotification(Context context, Notification.Builder builder,
                                                   NotificationMessage2 msg, EventModel.Builder event) {
        // The icon is fetched only when the option exists and its URL is non-empty; otherwise
        // recommendBitmap stays null and the failure path below runs.
        MaterialImages materialImagesRecommend = msg.getNotificationOption();
        Bitmap recommendBitmap = null;
        if (materialImagesRecommend != null && !TextUtils.isEmpty(materialImagesRecommend.getRecommendIconUrl())) {
            recommendBitmap = NotificationIconHelper.getLargeBitmap(materialImagesRecommend.getRecommendIconUrl(), false);
        }

        // Failure path: a fresh event built from msg (not the passed event) reports
        // push_no_broadcast with recommend_icon_load_failed, and the stored message and its
        // overdue record are deleted on the database thread before false is returned.
        if (recommendBitmap == null) {
            EventModel.Builder noShow = (new EventModel.Builder(context)).baseInfo(msg);
            String clientId = OpenIdInfo.getInstance().getClientId();
            OplusStatistics.onCommon(context, StatisticEventBuilder.build(OpenIdInfo.InstanceHolder.INSTANCE, noShow, clientId, "push_no_broadcast")
                    .appendKey("no_show_type", "recommend_icon_load_failed").create());
            reportOverdueNotification(context, msg);
            return false;
        }

        // The small icon is built from the downloaded recommend bitmap rather than from a drawable
        // resource.
        builder.setSmallIcon(IconFactory.createIcon(recommendBitmap));
        if (event != null) {
            event.appendKey("show_type", "notification_switch_style");
        }

        // getNotificationOption() is known to be non-null here, because a null option leaves
        // recommendBitmap null and returns above.
        HashMap<String, String> pkgSwitchMap = parsePkgSwitchMap(msg.getNotificationOption().getActionParameters());
        // switch_pkg_show is copied from notification_pkg_list; the contains call below needs that
        // key to be present in actionParameters.
        String pkgList = pkgSwitchMap.get("switch_pkg_show");
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged("NotificationAuthBizHelper display pkg", pkgList);
        }

        // Any comma means more than one package, so "com.a,com.b" takes the multi style and
        // "com.a" takes the single style; filterAuthorizedPkgs strips the trailing comma, so one
        // survivor never looks like a list.
        if (pkgList.contains(SEPARATOR_COMMA)) {
            applyMultiPkgStyle(context, builder, msg, pkgList);
        } else {
            applySinglePkgStyle(context, builder, msg, pkgList);
        }

        builder.setContentTitle(msg.getTitle());
        builder.setContentText(msg.getContent());

        if (NotificationAuthHelper.isPermissionPageButton(msg)) {
            builder.setAutoCancel(false);
        } else {
            builder.setAutoCancel(false);
        }

        // When a notification with the same id is posted again, it updates without sounding or
        // vibrating again.
        builder.setOnlyAlertOnce(true);

        // 统计：将分隔符逗号转为竖线
        String switchPkgNoApp = pkgSwitchMap.get("switch_pkg_no_app");
        // replaceAll treats the comma as a literal regex character; null or empty values are left
        // as they are and go into the event unchanged.
        if (!TextUtils.isEmpty(switchPkgNoApp)) {
            switchPkgNoApp = switchPkgNoApp.replaceAll(SEPARATOR_COMMA, SEPARATOR_PIPE);
        }
        String switchPkgOn = pkgSwitchMap.get("switch_pkg_switch_on");
        if (!TextUtils.isEmpty(switchPkgOn)) {
            switchPkgOn = switchPkgOn.replaceAll(SEPARATOR_COMMA, SEPARATOR_PIPE);
        }
        if (!TextUtils.isEmpty(pkgList)) {
            pkgList = pkgList.replaceAll(SEPARATOR_COMMA, SEPARATOR_PIPE);
        }

        // With a null event, the notification is still built but no show statistics are added.
        if (event != null) {
            event.appendKey("switch_pkg_show", pkgList)
                    .appendKey("switch_pkg_no_app", switchPkgNoApp)
                    .appendKey("switch_pkg_switch_on", switchPkgOn);
        }

        // The summary string is built only when logging is on, which avoids the concatenation cost
        // otherwise.
        if (McsLog.isLogOrHLogEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append("createNotification");
            sb.append("--");
            sb.append("notification:");
            sb.append(msg.getAppId());
            sb.append("#");
            sb.append(msg.getTitle());
            sb.append(",");
            sb.append(msg.getSortPriority());
            sb.append(",");
            sb.append(msg.getHighPriorityCount());
            sb.append(",");
            sb.append(msg.getHighPriorityStartTime());
            McsLog.debugLog(sb.toString());
        }
        return true;
    }

    /**
     * 推荐样式：以推荐图标作为小图标，标题与内容取自权限页信息，文本可两行显示。
     * 推荐图标加载失败时直接返回 false，不做上报。
     */
    public static boolean createRecommendNotification(Context context, Notification.Builder builder,
                                                      NotificationMessage2 msg, EventModel.Builder event) {
        // Unlike the switch style, a missing icon here returns false with no statistics and no
        // deletion of the stored message.
        MaterialImages materialImagesRecommend = msg.getNotificationOption();
        Bitmap recommendBitmap = null;
        if (materialImagesRecommend != null && !TextUtils.isEmpty(materialImagesRecommend.getRecommendIconUrl())) {
            recommendBitmap = NotificationIconHelper.getLargeBitmap(materialImagesRecommend.getRecommendIconUrl(), false);
        }

        if (recommendBitmap == null) {
            return false;
        }

        builder.setSmallIcon(IconFactory.createIcon(recommendBitmap));

        // The page info supplies the package list, title and description; the same title and
        // content feed both the custom view and the standard content fields below.
        PermissionPageInfo pageInfo = NotificationAuthHelper.buildPermissionPageInfo(context,
                msg.getMessageExtInfo().getUpdateNotificationPermissionBundle(), msg, false);
        String pkgList = pageInfo.getPackages();
        String title = pageInfo.getTitle();
        String content = pageInfo.getDescription();

        // The last argument lets the title and content wrap to two lines in either layout.
        if (pkgList.contains(SEPARATOR_COMMA)) {
            applyMultiPkgStyleWithText(context, builder, msg, pkgList, title, content, true);
        } else {
            buildSinglePkgRemoteViews(context, builder, msg, pkgList, title, content, true);
        }

        builder.setContentTitle(title);
        builder.setContentText(content);
        // Tapping dismisses this style, whereas the switch style keeps its notification.
        builder.setAutoCancel(true);
        builder.setOnlyAlertOnce(true);
        return true;
    }

    /**
     * 过滤未安装或通知开关已打开的 pkg，并将过滤掉的 pkg 记录到 outSwitchPkgMap 中。
     */
    public static String filterAuthorizedPkgs(Context context, String pkgListStr, HashMap<String, String> outSwitchPkgMap) {
        // The split array is wrapped in an ArrayList because a list from Arrays.asList is
        // fixed-size, and iter.remove() would throw on it.
        List<String> pkgInfos = new ArrayList<>(Arrays.asList(pkgListStr.split(SEPARATOR_COMMA)));
        Iterator<String> iter = pkgInfos.iterator();
        StringBuffer buffer = new StringBuffer();
        // One user id is used for both the install check and the notification check, so the result
        // is for the current user only.
        int userId = AppContextHolder.getUserId();
        while (iter.hasNext()) {
            String pkg = iter.next();

            // The install check runs first, so a missing package is recorded only under
            // switch_pkg_no_app and is never tested for its notification state.
            if (!PackageHelper.isEnabledInstalled(context, pkg, userId, false)) {
                appendMapValue(outSwitchPkgMap, "switch_pkg_no_app", pkg);
                iter.remove();
                continue;
            }

            if (NotificationHelper.getInstance().isNotificationsEnabled(context, pkg, "", userId)) {
                iter.remove();
                appendMapValue(outSwitchPkgMap, "switch_pkg_switch_on", pkg);
                continue;
            }

            // Each package that is kept is followed by a comma, and the trailing comma is removed
            // after the loop.
            buffer.append(pkg);
            buffer.append(SEPARATOR_COMMA);
        }

        // Example: if a and b are kept, the buffer is "a,b," and becomes "a,b"; if nothing is
        // kept, the result is "", which applyAuthParams treats as "show nothing".
        if (buffer.toString().endsWith(SEPARATOR_COMMA)) {
            int start = buffer.length() - 1;
            buffer = buffer.delete(start, start + 1);
        }
        return buffer.toString();
    }

    /**
     * 构建新的 actionParameters：覆盖 pkg_list 为过滤后的列表，注入公共参数。
     */
    public static String buildActionParam(NotificationMessage2 msg, String original,
                                            String filteredPkgList, HashMap<String, String> switchPkgMap) {
        try {
            // An empty original skips all edits and returns "", which applyAuthParams then stores
            // as the new actionParameters.
            if (!TextUtils.isEmpty(original)) {
                JSONObject jsonObject = new JSONObject(original);
                // The filtered list replaces the key only when it already exists; it is never
                // added.
                if (jsonObject.has(KEY_NOTIFICATION_PKG_LIST)) {
                    jsonObject.put(KEY_NOTIFICATION_PKG_LIST, filteredPkgList);
                }
                jsonObject.put("pkg", "com.heytap.mcs");
                jsonObject.put("channel_name", msg.getMessageGroup());
                jsonObject.put("channel_id", msg.getMessageGroup());
                // notification_id is taken from retryCount and push_id from globalId.
                jsonObject.put("notification_id", msg.retryCount);
                jsonObject.put("push_id", msg.globalId);
                // A reason that had no packages gives null here, and JSONObject.put with a null
                // value removes the key instead of writing null.
                jsonObject.put("switch_pkg_switch_on", switchPkgMap.get("switch_pkg_switch_on"));
                jsonObject.put("switch_pkg_no_app", switchPkgMap.get("switch_pkg_no_app"));

                String newActionParam = jsonObject.toString();
                McsLog.debugTagged("NotificationAuthBizHelper--generateNewActionParam ", newActionParam);
                return newActionParam;
            }
        } catch (Exception e) {
            // Malformed JSON or any other failure is logged, and the method falls through to
            // return "".
            ExceptionLog.logException(e, new StringBuilder().append("NotificationAuthBizHelper--Exception:"));
        }
        return "";
    }

    /**
     * 从 actionParam 中提取 notification_pkg_list 字段值。
     */
    public static String getNotificationPkgList(String actionParam) {
        // Keys are scanned for an exact match; if the key is missing or parsing fails, the result
        // is "".
        try {
            if (!TextUtils.isEmpty(actionParam)) {
                JSONObject jsonObject = new JSONObject(actionParam);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (KEY_NOTIFICATION_PKG_LIST.equals(key)) {
                        return jsonObject.getString(key);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionLog.logException(e, new StringBuilder().append("NotificationAuthBizHelper--Exception:"));
        }
        return "";
    }

    /**
     * 解析 actionParam，返回包名列表的 map。
     * key: switch_pkg_show / switch_pkg_no_app / switch_pkg_switch_on
     */
    public static HashMap<String, String> parsePkgSwitchMap(String actionParam) {
        // Only the three known keys are ever stored; a key missing from the JSON stays absent, so
        // get() on it returns null.
        HashMap<String, String> map = new HashMap<>(3);
        try {
            if (!TextUtils.isEmpty(actionParam)) {
                JSONObject jsonObject = new JSONObject(actionParam);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (KEY_NOTIFICATION_PKG_LIST.equals(key)) {
                        map.put("switch_pkg_show", jsonObject.getString(key));
                    } else if ("switch_pkg_no_app".equals(key)) {
                        map.put("switch_pkg_no_app", jsonObject.getString(key));
                    } else if ("switch_pkg_switch_on".equals(key)) {
                        map.put("switch_pkg_switch_on", jsonObject.getString(key));
                    }
                }
            }
        } catch (Exception e) {
            // If an exception happens partway through, entries read before it stay in the returned
            // map.
            ExceptionLog.logException(e, new StringBuilder().append("NotificationAuthBizHelper--Exception:"));
        }
        return map;
    }

    /**
     * 过滤未安装或通知已开启的包：全部被过滤时上报不展示原因并返回 false，否则重置 actionParam。
     */
    public static boolean applyAuthParams(Context context, NotificationMessage2 msg) {
        // switchPkgMap starts empty and is filled by filterAuthorizedPkgs with the packages it
        // drops, keyed by reason.
        String pkgListStr = getNotificationPkgList(msg.getNotificationOption().getActionParameters());
        HashMap<String, String> switchPkgMap = new HashMap<>();
        String filteredPkgList = filterAuthorizedPkgs(context, pkgListStr, switchPkgMap);

        // Every package was filtered out, so the notification is not shown and the reason is
        // reported instead.
        if (TextUtils.isEmpty(filteredPkgList)) {
            String switchPkgSwitchOn = switchPkgMap.get("switch_pkg_switch_on");
            if (!TextUtils.isEmpty(switchPkgSwitchOn)) {
                switchPkgSwitchOn = switchPkgSwitchOn.replaceAll(SEPARATOR_COMMA, "|");
            }
            String switchPkgNoApp = switchPkgMap.get("switch_pkg_no_app");
            if (!TextUtils.isEmpty(switchPkgNoApp)) {
                switchPkgNoApp = switchPkgNoApp.replaceAll(SEPARATOR_COMMA, "|");
            }

            EventModel.Builder event = (new EventModel.Builder(context)).baseInfo(msg);
            String clientId = OpenIdInfo.getInstance().getClientId();
            EventModel.Builder noShow = StatisticEventBuilder.build(OpenIdInfo.InstanceHolder.INSTANCE, event, clientId, "push_no_broadcast")
                    .appendKey("switch_pkg_switch_on", switchPkgSwitchOn)
                    .appendKey("switch_pkg_no_app", switchPkgNoApp);
            // Example: if com.a is not installed and com.b already has notifications on, both
            // lists are non-empty and the type is both_no_app_and_switch_on; an empty switch-on
            // list means every drop was a missing app.
            if (TextUtils.isEmpty(switchPkgSwitchOn)) {
                noShow.appendKey("no_show_type", "total_pkg_no_app");
            } else if (TextUtils.isEmpty(switchPkgNoApp)) {
                noShow.appendKey("no_show_type", "total_pkg_switch_on");
            } else {
                noShow.appendKey("no_show_type", "both_no_app_and_switch_on");
            }
            OplusStatistics.onCommon(context, noShow.create());
            return false;
        }

        // The rewritten JSON replaces the message's parameters; if buildActionParam fails, they
        // become "".
        String newActionParams = buildActionParam(msg, msg.getNotificationOption().getActionParameters(), filteredPkgList, switchPkgMap);
        msg.getNotificationOption().setActionParameters(newActionParams);
        // Only the first button gets the new parameters; it is cast to ButtonMessage.
        if (msg.getButtons() != null && msg.getButtons().size() >= 1) {
            ButtonMessage buttonMessage= (ButtonMessage) msg.getButtons().get(0);
            buttonMessage.setActionParameters(newActionParams);
        }
        return true;
    }

    /**
     * 多包样式：使用消息自身的标题与内容。
     */
    public static void applyMultiPkgStyle(Context context, Notification.Builder builder,
                                                    NotificationMessage2 msg, String pkgListStr) {
        applyMultiPkgStyleWithText(context, builder, msg, pkgListStr, msg.getTitle(), msg.getContent(), false);
    }

    public static void applyMultiPkgStyleWithText(Context context, Notification.Builder builder,
                                                    NotificationMessage2 msg, String pkgListStr,
                                                    String title, String content, boolean isTwoLine) {
        // Marks the notification's extras and the message's style flags with the multi-package
        // style; the single style sets a different flag bit.
        builder.getExtras().putString("oplus_mcs_style", "notification_multiple");
        msg.setShowStyleFlags(FlagUtils.addFlag(msg.getShowStyleFlags(), 128L));

        // The big view is the expanded layout; only it can wrap its title and content to two
        // lines.
        RemoteViews bigView = new RemoteViews(context.getPackageName(), AppResources.ResLayout.notification_auth);
        if (isTwoLine) {
            bigView.setInt(AppResources.ResId.tv_title, "setMaxLines", 2);
            bigView.setBoolean(AppResources.ResId.tv_title, "setSingleLine", false);
            bigView.setInt(AppResources.ResId.tv_content, "setMaxLines", 2);
            bigView.setBoolean(AppResources.ResId.tv_content, "setSingleLine", false);
        }

        bigView.setTextViewText(AppResources.ResId.tv_title, title);
        bigView.setTextViewText(AppResources.ResId.tv_content, content);
        bigView.setTextColor(AppResources.ResId.tv_title, NotificationColorUtil.getPrimaryTextColor());
        bigView.setTextColor(AppResources.ResId.tv_content, NotificationColorUtil.getSecondaryTextColor());

        RemoteViews smallView = new RemoteViews(context.getPackageName(), AppResources.ResLayout.notification_auth_small);
        smallView.setTextViewText(AppResources.ResId.tv_title, title);
        smallView.setTextViewText(AppResources.ResId.tv_content, content);
        smallView.setTextColor(AppResources.ResId.tv_title, NotificationColorUtil.getPrimaryTextColor());
        smallView.setTextColor(AppResources.ResId.tv_content, NotificationColorUtil.getSecondaryTextColor());

        // There are five icon slots, so packages after the fifth are not shown, and slots beyond
        // the package count keep the layout's default content.
        int[] ivIds = new int[]{
                AppResources.ResId.iv_1,
                AppResources.ResId.iv_2,
                AppResources.ResId.iv_3,
                AppResources.ResId.iv_4,
                AppResources.ResId.iv_5
        };

        String[] pkgs = pkgListStr.split(SEPARATOR_COMMA);
        // The 8 dp corner radius is converted to pixels, so on a density of 3.0 it becomes 24 px.
        int radius = Math.round(8.0f * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < ivIds.length && pkgs.length > i; i++) {
            // Icons are loaded with the application context, not the context passed in.
            Bitmap appIcon = NotificationIconHelper.getAppIcon(BaseApplication.getAppContext(), pkgs[i]);
            bigView.setImageViewBitmap(ivIds[i], BitmapUtil.applyRoundCorners(appIcon, radius, true));
        }

        // The small view is used as the heads-up view and the big view as the expanded view; no
        // custom collapsed view is set here.
        builder.setCustomHeadsUpContentView(smallView);
        builder.setCustomBigContentView(bigView);
        builder.setStyle(new Notification.DecoratedCustomViewStyle());
    }

    /**
     * 单包样式。
     */
    public static void applySinglePkgStyle(Context context, Notification.Builder builder,
                                                     NotificationMessage2 msg, String titlePkgList) {
         buildSinglePkgRemoteViews(context, builder, msg, titlePkgList, msg.getTitle(), msg.getContent(), false);
    }

    public static void buildSinglePkgRemoteViews(Context context, Notification.Builder builder,
                                                NotificationMessage2 msg, String titlePkgList, String title, String content, boolean isTwoLine) {
        builder.getExtras().putString("oplus_mcs_style", "notification_single");
        msg.setShowStyleFlags(FlagUtils.addFlag(msg.getShowStyleFlags(), 64L));

        // In this style the list holds exactly one package name, which is used directly to load
        // the icon.
        Bitmap appIcon = NotificationIconHelper.getAppIcon(context, titlePkgList);

        Bitmap bigIcon;
        // On SDK 36 and above, the icon is scaled to 26 by 26 dp with CORNER_RADIUS_DP corners; on
        // older versions it is scaled relative to the screen.
        if (Build.VERSION.SDK_INT >= 36) {
            bigIcon = NotificationHelper2.scaleBitmap(context, 26f, 26f,
                    appIcon, CORNER_RADIUS_DP);
        } else {
            bigIcon = NotificationHelper2.scaleBitmapToScreen(context, appIcon, 0.15F, 12.0F);
        }

        // One compact layout serves as the custom collapsed content; this style sets no separate
        // heads-up or expanded view.
        RemoteViews customView = new RemoteViews(context.getPackageName(),
                AppResources.ResLayout.notification_auth_center_picture_layout_small);
        if (isTwoLine) {
            customView.setInt(AppResources.ResId.textRightNotifyTitleSmall, "setMaxLines", 2);
            customView.setBoolean(AppResources.ResId.textRightNotifyTitleSmall, "setSingleLine", false);
            customView.setInt(AppResources.ResId.textRightNotifyContentSmall, "setMaxLines", 2);
            customView.setBoolean(AppResources.ResId.textRightNotifyContentSmall, "setSingleLine", false);
        }

        customView.setImageViewBitmap(AppResources.ResId.imgRightNotifyBigIconSmall, bigIcon);
        customView.setTextViewText(AppResources.ResId.textRightNotifyTitleSmall, title);
        customView.setTextViewText(AppResources.ResId.textRightNotifyContentSmall, content);
        customView.setTextColor(AppResources.ResId.textRightNotifyTitleSmall, NotificationColorUtil.getPrimaryTextColor());
        customView.setTextColor(AppResources.ResId.textRightNotifyContentSmall, NotificationColorUtil.getSecondaryTextColor());

        builder.setStyle(new Notification.DecoratedCustomViewStyle());
        builder.setCustomContentView(customView);
    }

    /**
     * 异步删除本地存储的通知消息及其过期记录。
     * @param context 上下文
     * @param msg     消息体
     */
    public static void reportOverdueNotification(Context context, NotificationMessage2 msg) {
        // Both deletions run as one task on the database write thread, so the caller returns at
        // once. The message is removed by notify id, and its overdue record by globalId.
        ThreadUtils.executeDbWrite(new Runnable() {
            @Override
            public void run() {
                MessageStore.deleteMessageByIntId(context, "spt_notification_message", msg.getNotifyId());
                OverdueMessageStore.deleteMessageInTableByArgs(context, "notification_overdue",
                        new String[]{"globalID"}, new String[]{msg.globalId});
            }
        });
    }
}
