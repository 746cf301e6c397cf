/*
 * Helpers for notification messages that carry a permission-page button and per-app permission
 * results. prepareViewDetails reads the packages from the message's switch options, re-queries
 * their permission state and stores the resulting bundle on the message. It also reduces the
 * buttons to a single view-details button and persists the message state. buildPermissionPageInfo
 * turns a permission-result bundle into a page title, description and package list, and can report
 * a statistics event. The predicates check button type, style 7 and extension data. The update
 * helpers write back to the spt_notification_message row whose globalID matches the message.
 */
package app.push.notification;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.taldalor.model.message.ButtonMessage;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.MaterialImages;

import app.notifications.PermissionItem;
import app.notifications.PermissionDataConvert;
import app.notifications.NotificationSettingsProvider;

import app.push.notify.NotificationAuthBizHelper;
import app.push.notify.NotificationHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.launch.ExceptionLog;

import org.json.JSONObject;

import app.push.dispatch2.MessageStore;

import app.database.DbHelper;

import app.common.AppResources;
import app.openid.OpenIdInfo;
import packageutil.PackageUtils;
import settings.KeyValuePair;

public class NotificationAuthHelper {

    /**
     * 重置消息的messageExtra并更新数据库中的消息状态
     */
    public static void resetMessageState(NotificationMessage2 message) {
        // The extra is cleared first. The message state is then serialized into the state column
        // of the row matching the message's globalID.
        message.getMessageExtInfo().setMessageExtra(null);
        ContentValues contentValues = new ContentValues();
        contentValues.put("state", message.getMessageState().toByteArray());
        DbHelper.updateRows("spt_notification_message", contentValues,
                new String[]{"globalID"},
                new String[]{message.globalId});
    }

    /**
     * 清除消息的PermissionAction
     */
    public static void clearPermissionAction(NotificationMessage2 message) {
        // Acts only when the extra has a third action and the first button is a permission-page
        // button with action info. It then demotes that button to the default type and clears the
        // permission state. The change is made in memory only; nothing is written to the database
        // here.
        if (message.getMessageExtra() != null && message.getMessageExtra().hasThirdAction() && message.getButtons() != null && !message.getButtons().isEmpty()
                && message.getButtons().get(0).getType() == ButtonMessage.PERMISSION_PAGE_BUTTON_TYPE
                && message.getButtons().get(0).getActionInfo() != null) {
            message.getButtons().get(0).setType(ButtonMessage.DEFAULT_BUTTON_TYPE);
            message.getMessageExtInfo().clearPermissionState();
        }
    }

    public static String resolveStatus(Context context, PermissionItem permissionItem) {
        // Returns "6" when getUidOf gives -1 for the package, and otherwise the item's own state
        // string. The value feeds permissionStatus in buildPermissionPageInfo.
        if (-1 == PackageUtils.getUidOf(context.getApplicationContext(), permissionItem.getPackageName())) {
            return "6";
        } else {
            return permissionItem.getState();
        }
    }

    /**
     * 生成应用权限列表信息以及报埋点
     */
    public static PermissionPageInfo buildPermissionPageInfo(Context context, Bundle applicationBundle, NotificationMessage2 message, boolean needReport) {
        PermissionPageInfo permissionPageInfo = null;
        List<PermissionItem> permissionItemList = PermissionDataConvert.parseGrantResultList(applicationBundle);
        int size = permissionItemList.size();
        // The enable/disable builders collect display names joined by 、 and packages joined by
        // commas for the page. pkgOfOpen, pkgOfClose and permissionStatus collect |-separated
        // values for the statistics event.
        StringBuilder enableApp = new StringBuilder();
        StringBuilder enablePkg = new StringBuilder();
        StringBuilder pkgOfOpen = new StringBuilder();
        StringBuilder disableApp = new StringBuilder();
        StringBuilder disablePkg = new StringBuilder();
        StringBuilder pkgOfClose = new StringBuilder();
        StringBuilder permissionStatus = new StringBuilder();
        boolean singleCheck = false;
        // Exactly one item takes the single-app branch; any other count, including zero, takes the
        // multi-app branch. With zero items the loop does nothing, so the page gets the
        // failed-list title and empty description and packages.
        if (size == 1) {
            singleCheck = true;
        }
        if (singleCheck) {
            String appName = "";
            // App names come from the message's permission info list, where each pair holds the
            // name as key and the package as value. A package with no match leaves the name empty
            // in the title.
            Iterator<KeyValuePair> iterator = message.getMessageExtInfo().getAppPermissionInfoList().iterator();
            while (iterator.hasNext()) {
                KeyValuePair keyValuePair = iterator.next();
                String pkgShow = permissionItemList.get(0).getPackageName();
                if (pkgShow.equals(keyValuePair.getValue())) {
                    appName = keyValuePair.getKey();
                    break;
                }
            }
            // State "0" counts as granted. Any other state, including null, takes the failure
            // branch, which also records resolveStatus for the report.
            if ("0".equals(permissionItemList.get(0).getState())) {
                permissionPageInfo = new PermissionPageInfo();
                permissionPageInfo.setTitle(BaseApplication.getAppContext().getString(AppResources.ResString.notification_permission_enabled, appName));
                permissionPageInfo.setDescription(BaseApplication.appContext.getString(AppResources.ResString.push_latest_updates));
                permissionPageInfo.setPackages(permissionItemList.get(0).getPackageName());

                pkgOfOpen.append(permissionItemList.get(0).getPackageName());
                if (needReport) {
                    // The fifth argument is 1 in the single-app branch and 5 in the multi-app
                    // branch. In this granted case, pkgOfClose and permissionStatus are still
                    // empty and are sent as empty strings.
                    OplusStatistics.onNotificationPermissionPageClickEventRequest(context, pkgOfOpen.toString(), pkgOfClose.toString(), permissionStatus.toString(), 1, true, message.globalId);
                }
            } else {
                permissionPageInfo = new PermissionPageInfo();
                permissionPageInfo.setTitle(BaseApplication.getAppContext().getString(AppResources.ResString.notification_permission_failure, appName));
                permissionPageInfo.setDescription(BaseApplication.appContext.getString(AppResources.ResString.single_failed_view_details));
                permissionPageInfo.setPackages(permissionItemList.get(0).getPackageName());

                pkgOfClose.append(permissionItemList.get(0).getPackageName());
                permissionStatus.append(resolveStatus(context, permissionItemList.get(0)));
                if (needReport) {
                    OplusStatistics.onNotificationPermissionPageClickEventRequest(context, pkgOfOpen.toString(), pkgOfClose.toString(), permissionStatus.toString(), 1, true, message.globalId);
                }
            }
        } else {
            boolean hasOpenPermission = false;
            // Example: if A is granted and B is denied with getUidOf returning -1, enableApp
            // becomes "nameA、", disablePkg "B,", pkgOfOpen "A|", pkgOfClose "B|" and
            // permissionStatus "6|" before the trailing separators are trimmed.
            for (PermissionItem item : permissionItemList) {
                String appName = "";
                Iterator<KeyValuePair> iterator = message.getMessageExtInfo().getAppPermissionInfoList().iterator();
                while (iterator.hasNext()) {
                    KeyValuePair keyValuePair = iterator.next();
                    String pkgShow = item.getPackageName();
                    if (pkgShow.equals(keyValuePair.getValue())) {
                        appName = keyValuePair.getKey();
                        break;
                    }
                }
                if ("0".equals(item.getState())) {
                    enableApp.append(appName).append("、");
                    enablePkg.append(item.getPackageName()).append(",");
                    pkgOfOpen.append(item.getPackageName()).append("|");
                    hasOpenPermission = true;
                } else {
                    disableApp.append(appName).append("、");
                    disablePkg.append(item.getPackageName()).append(",");
                    pkgOfClose.append(item.getPackageName()).append("|");
                    permissionStatus.append(resolveStatus(context, item)).append("|");
                }
            }
            // If at least one app is granted, the page lists only the granted apps, and the denied
            // apps appear only in the report. Otherwise the page lists the denied apps.
            if (hasOpenPermission) {
                permissionPageInfo = new PermissionPageInfo();
                permissionPageInfo.setTitle(BaseApplication.getAppContext().getString(AppResources.ResString.enabled_apps_list_title));
                String description = enableApp.toString();
                // Drops the trailing separator. The endsWith check keeps an empty builder from
                // being cut.
                if (description.endsWith("、")) {
                    description = description.substring(0, description.length() - 1);
                    enableApp = new StringBuilder(description);
                }
                permissionPageInfo.setDescription(enableApp.toString());
                String packages = enablePkg.toString();
                if (packages.endsWith(",")) {
                    packages = packages.substring(0, packages.length() - 1);
                    enablePkg = new StringBuilder(packages);
                }
                permissionPageInfo.setPackages(enablePkg.toString());
            } else {
                permissionPageInfo = new PermissionPageInfo();
                permissionPageInfo.setTitle(BaseApplication.getAppContext().getString(AppResources.ResString.failed_apps_list_title));
                String description = disableApp.toString();
                if (description.endsWith("、")) {
                    description = description.substring(0, description.length() - 1);
                    disableApp = new StringBuilder(description);
                }
                permissionPageInfo.setDescription(disableApp.toString());
                String packages = disablePkg.toString();
                if (packages.endsWith(",")) {
                    packages = packages.substring(0, packages.length() - 1);
                    disablePkg = new StringBuilder(packages);
                }
                permissionPageInfo.setPackages(disablePkg.toString());
            }
            // Trims the last | from each report field, so the example above reports "A", "B" and
            // "6".
            if (pkgOfOpen.toString().endsWith("|")) {
                pkgOfOpen = new StringBuilder(pkgOfOpen.substring(0, pkgOfOpen.length() - 1));
            }
            if (pkgOfClose.toString().endsWith("|")) {
                pkgOfClose = new StringBuilder(pkgOfClose.substring(0, pkgOfClose.length() - 1));
            }
            if (permissionStatus.toString().endsWith("|")) {
                permissionStatus = new StringBuilder(permissionStatus.substring(0, permissionStatus.length() - 1));
            }
            if (needReport) {
                OplusStatistics.onNotificationPermissionPageClickEventRequest(context, pkgOfOpen.toString(), pkgOfClose.toString(), permissionStatus.toString(), 5, true, message.globalId);
            }
        }
        // Every branch creates a PermissionPageInfo, so the return value is not null.
        return permissionPageInfo;
    }

    public static boolean isPermissionPageButton(NotificationMessage2 message) {
        // The first button alone decides the result.
        if (!message.hasNoButtons() && ButtonMessage.PERMISSION_PAGE_BUTTON_TYPE == message.getButtons().get(0).getType()) {
            return true;
        }
        return false;
    }

    public static boolean hasPermissionPageDetails(NotificationMessage2 message) {
        // True only for messages where isTypeCode7 holds and whose extension carries an app
        // permission info list, the list buildPermissionPageInfo uses for app names.
        if (message.isTypeCode7() && message.getMessageExtInfo() != null && message.getMessageExtInfo().getAppPermissionInfoList() != null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isOtherButtonType(NotificationMessage2 message) {
        // True for style 7 when the first button is of any type other than the permission-page
        // type. A style-7 message with a null or empty button list returns false.
        if (message.getStyle() == 7 && message.getButtons() != null && !message.getButtons().isEmpty()
                && ButtonMessage.PERMISSION_PAGE_BUTTON_TYPE != message.getButtons().get(0).getType()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isUpdatedPermissionResult(NotificationMessage2 message, int index) {
        // index is not range-checked and must be a valid button index. The result is true only
        // when that button is a permission-page button and an updated permission result and its
        // bundle are stored, which prepareViewDetails sets.
        if (message.getButtons().get(index).getType() == ButtonMessage.PERMISSION_PAGE_BUTTON_TYPE
                && message.getMessageState() != null && message.getMessageState().hasUpdateNotificationPermissionResult() && message.getMessageExtInfo().getUpdateNotificationPermissionBundle() != null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isThirdActionPermissionButton(NotificationMessage2 message) {
        // Tests the same conditions as clearPermissionAction, plus style 7. A message that passes
        // here would be demoted by clearPermissionAction.
        if (message.getStyle() == 7 && message.getMessageExtra() != null && message.getMessageExtra().hasThirdAction() && message.getButtons() != null && !message.getButtons().isEmpty()
                && message.getButtons().get(0).getType() == ButtonMessage.PERMISSION_PAGE_BUTTON_TYPE
                && message.getButtons().get(0).getActionInfo() != null) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * 开关打开场景下发送通知并上报埋点，随后保存通知选项
     */
    public static void postSwitchOpenNotification(Context context, NotificationMessage2 message) {
        // The event builder receives base info, device ID and the switch_open scene before the
        // notification is built, because the builder is passed into
        // buildMessageNotificationWithFlags.
        EventModel.Builder builder = new EventModel.Builder(context).baseInfo(message);
        final String ssoId = OpenIdInfo.getInstance().getDeviceId();
        builder.appendKey("device_id", ssoId);
        builder.appendKey("push_scene", "switch_open");

        Notification notification = NotificationHelper.getInstance().buildMessageNotificationWithFlags(context, message, false, true, builder);

        // A null notification is still reported, as a no-broadcast event with no_show_type set to
        // unknown, so both outcomes are counted.
        if (notification != null) {
            NotificationHelper.getInstance().sendNotification(context, message, message.retryCount, notification);
            builder.eventName("push_broadcast_by_scene");
            OplusStatistics.onCommon(context, builder.create());
        } else {
            builder.eventName("push_no_broadcast_by_scene");
            builder.appendKey("no_show_type", "unknown");
            OplusStatistics.onCommon(context, builder.create());
        }

        // The notification option is saved whether or not a notification was shown.
        ContentValues contentValues = new ContentValues();
        contentValues.put("messageNotificationOption", MaterialImages.toJson(message.getNotificationOption()));
        MessageStore.updateMessageByColumn(context, "spt_notification_message", "globalID", message.globalId, contentValues);
    }

    /**
     * Adds notification_scenes and message_id to the action JSON and returns it as text. An empty
     * action, malformed JSON or any other exception gives an empty string. putOpt skips null
     * values.
     */
    public static String addNotificationScenes(String globalID, String action, String scenes) {
        try {
            if (!TextUtils.isEmpty(action)) {
                JSONObject jsonObjectAction = new JSONObject(action);
                jsonObjectAction.putOpt("notification_scenes", scenes);
                jsonObjectAction.putOpt("message_id", globalID);
                return jsonObjectAction.toString();
            }
        } catch (Exception e) {
            ExceptionLog.logException(e, new StringBuilder("NotificationAuthBizHelper--Exception:"));
        }
        return "";
    }

    /**
     * 处理消息权限结果查看详情的处理
     */
    public static void prepareViewDetails(Context context, NotificationMessage2 message, String applicationJson, int index) {
        // The packages come from the switch_pkg_show entry of the switch map, split on commas.
        // Their permission state is re-read and the resulting bundle is stored on the message.
        Map<String, ?> pkgSwitchMap = NotificationAuthBizHelper.parsePkgSwitchMap(message.getNotificationOption().getPkgSwitchString());
        String pkgShow = (String) pkgSwitchMap.get("switch_pkg_show");
        String[] packages = pkgShow.split(",");
        Bundle applicationBundle = NotificationSettingsProvider.updatePermissionForPackages(context, packages, true);
        message.getMessageExtInfo().setUpdateNotificationPermissionResult(applicationBundle);

        // The button at index is kept, renamed to the view-details text, and added back as the
        // only button. It is read before clear() so the reference survives the removal.
        ButtonMessage buttonMessage = message.getButtons().get(index);
        buttonMessage.setName(BaseApplication.getAppContext().getString(AppResources.ResString.view_details));
        message.getButtons().clear();
        message.getButtons().add(buttonMessage);

        //update DB for buttons
        ContentValues contentValues = new ContentValues();
        // Writes the state to the row matching the message's globalID, the same write
        // resetMessageState performs.
        contentValues.put("state", message.getMessageState().toByteArray());
        DbHelper.updateRows("spt_notification_message", contentValues,
                new String[]{"globalID"},
                new String[]{message.globalId});
    }
}
