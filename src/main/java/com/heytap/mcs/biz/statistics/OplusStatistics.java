/*
 * Collects statistics events from notification, cloud-config, permission, scene-trigger and
 * location-feature code and passes them to AgentManager for reporting. Most public methods build a
 * string map of attributes and call track with the log tag 10001. The onCommon family instead
 * builds an McsStatBean, or an IEventModel carrying device and client IDs. Every report is queued
 * on the single-thread executor sExecutorService, so events reach AgentManager on one worker
 * thread in the order they were submitted. track and the twelve-argument onCommon first ask
 * StatisticsExceptionHandler.shouldReport and drop the event on the caller thread when it returns
 * false, while a few methods only update counters in RuntimeStatusConfigMMKVManager and send
 * nothing.
 */
package com.heytap.mcs.biz.statistics;

import app.util.SystemUtil;

import android.app.Notification;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.db2.DeviceIdProvider;

import app.log.McsLog;

import app.notify.oplus.OplusNotifyHelper;

import app.openid.OpenIdInfo;

import app.common.StatisticsExceptionHandler;

import app.util4.MapBuilder;

import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.biz.statistics.agent.AgentManager;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.biz.statistics.data.IEventModel;
import com.heytap.mcs.biz.statistics.data.McsStatBean;
import com.heytap.mcs.statistics.provider.JsonProvider;
import com.heytap.mcs.config.runtime.RuntimeStatusConfigMMKVManager;

import com.heytap.mcs.utils.ListJsonUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.network2.NetworkAccess;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import threading.NamedThreadFactory;

/**
 * 设备上报类
 */
public class OplusStatistics {
    private static final String TAG = "OplusStatistics";
    /**
     * 每个事件的ID，由大小写字母、数字、下划线和中划线组成
     */
    private static final Pattern EVENTID_PATTERN = Pattern.compile("^[a-zA-Z0-9\\_\\-]{1,64}$");

    /**
     * Inclusive bounds checked by formatCheck; every caller in this class passes a count of 1,
     * which always lies inside them.
     */
    private static final int MIN_EVENT_COUNT = 1;
    private static final int MAX_EVENT_COUNT = 10000;

    /**
     * Upper limit on tag length in formatCheck: a 64-character tag passes and a 65-character tag
     * fails, while an empty tag passes because only null is rejected.
     */
    private static final int MAX_EVENT_TAG_LENGTH = 64;

    /**
     * One worker thread, named through NamedThreadFactory, runs every queued report, so reports
     * are serialized and keep submission order; a slow AgentManager call delays all later events
     * instead of running alongside them.
     */
    private static final ExecutorService sExecutorService =
            Executors.newSingleThreadExecutor(new NamedThreadFactory("McsStat"));

    /**
     * Reports a cloud config command as cloud_config_pull, with the command as config_id, the
     * message ID (may be null) as message_id, the cloud version as text and the status as
     * failed_type.
     */
    public static final void onCloudConfigCommandArrive(Context context, @Nullable String msgId, String command, long cloudVersion, String status) {
        HashMap<String, String> map = MapBuilder.newPairMap("config_id", command,
                "message_id", msgId);
        map.put("version", String.valueOf(cloudVersion));
        map.put("failed_type", status);
        track(context, "10001", "cloud_config_pull", map);
    }

    /**
     * Reports a registration result; failed_type is added only when resRegister is false, so a
     * success carries just register_res and poi_names.
     */
    public static void onDeepThinkerRegister(Context context, boolean resRegister, int status, List<String> registerList) {
        HashMap<String, String> mtrackMap = new HashMap<>();
        mtrackMap.put("register_res", resRegister ? "success" : "fail");
        if (!resRegister) {
            mtrackMap.put("failed_type", String.valueOf(status));
        }
        // Joins the names with commas, for example [home, office] becomes home,office; an empty
        // list gives an empty string.
        mtrackMap.put("poi_names", String.join(",", registerList));
        track(context, "10001", "mcs_register_dt", mtrackMap);
    }

    /**
     * Reports an unregistration result with the request ID as unregister_type and the cancelled
     * names joined by commas.
     */
    public static void onDeepThinkerUnRegister(Context context, boolean resUnRegister, String reqId, List<String> cancelRegList) {
        HashMap<String, String> mtrackMap = new HashMap<>();
        mtrackMap.put("unregister_res", resUnRegister ? "success" : "fail");
        mtrackMap.put("unregister_type", reqId);
        mtrackMap.put("poi_names", String.join(",", cancelRegList));
        track(context, "10001", "mcs_unregister_dt", mtrackMap);
    }

    /**
     * Sends the whole name-to-code map as one JSON string under the same event name as
     * onDeepThinkerRegister, but under register_res_list instead of the separate result fields.
     */
    public static void onDeepThinkerRegisterWithJson(Context context, Map<String, Integer> registerNameList) {
        // An empty map produces no event at all.
        if (registerNameList.isEmpty()) {
            return;
        }
        String json = ListJsonUtils.toJson(registerNameList);
        HashMap<String, String> mtrackMap = new HashMap<>();
        mtrackMap.put("register_res_list", json);
        track(context, "10001", "mcs_register_dt", mtrackMap);
    }

    /**
     * Reports that a place name was broadcast; broadcast_type is always poi and the name goes into
     * data.
     */
    public static void onDeepThinkerBroadcastMcs(Context context, String poiName) {
        track(context, "10001", "dt_broadcast_mcs", MapBuilder.newPairMap("broadcast_type", "poi", "data", poiName));
    }

    /**
     * Reports a place ad request with its result and the error code as text.
     */
    public static void onDeepThinkerRequestPoiAd(Context context, String poiName, String resAd, int errorCode) {
        HashMap<String, String> map = MapBuilder.newPairMap("poi_id", poiName, "res", resAd);
        map.put("errCode", String.valueOf(errorCode));
        track(context, "10001", "poi_ad_request", map);
    }

    /**
     * Sends no event: a known scene name is mapped to a persistent counter key and that counter is
     * incremented, e.g. charge increments device_event_trigger_charge_count. The context and
     * package name are not consulted.
     */
    public static void onDeviceEventSceneTrigger(Context context, String pkgName, String poiName) {
        String poiNameTag;
        switch (poiName) {
            case "portrait_pull_down":
                poiNameTag = "device_event_trigger_portrait_pull_down_noti_bar_count";
                break;
            case "landscape_pull_down":
                poiNameTag = "device_event_trigger_landscape_pull_down_noti_bar_count";
                break;
            case "charge":
                poiNameTag = "device_event_trigger_charge_count";
                break;
            case "launcher":
                poiNameTag = "device_event_trigger_launcher_count";
                break;
            case "unlock":
                poiNameTag = "device_event_trigger_unlock_count";
                break;
            case "app_cold_launch":
                poiNameTag = "device_event_trigger_app_cold_launch_count";
                break;
            case "app_hot_launch":
                poiNameTag = "device_event_trigger_app_hot_launch_count";
                break;
            case "app_exit":
                poiNameTag = "device_event_trigger_app_exit_count";
                break;
            case "app_launch":
                poiNameTag = "device_event_trigger_app_launch_count";
                break;
            case "poi":
                poiNameTag = "device_event_trigger_poi_count";
                break;
            // Unknown names fall through to an empty key, which the check below turns into a
            // no-op.
            default:
                poiNameTag = "";
        }
        if (!TextUtils.isEmpty(poiNameTag)) {
            RuntimeStatusConfigMMKVManager.getInstance().incrementCount(poiNameTag);
        }
    }

    /**
     * Same event as onDeviceEventSenceAdRequest plus a launch-type field; the long argument is
     * written as client_time.
     */
    public static void onDeviceEventAppLunachSenceAdRequest(Context context, String poiId, String reqId, String resAd, int errorCode,
                                                      String object, long applicationId, boolean launchUsageType){
        HashMap<String, String> map = MapBuilder.newPairMap("scene_type", poiId, "request_data", reqId);
        map.put("res", resAd);
        map.put("errCode", String.valueOf(errorCode));
        map.put("media_req_id", object);
        map.put("client_time", String.valueOf(applicationId));
        // true becomes cold_launch and false becomes hot_launch.
        map.put("device_event_app_launch_package_name_tag", launchUsageType?"cold_launch":"hot_launch");
        track(context, "10001", "sence_ad_request", map);
    }

    /**
     * Reports a scene ad request as sence_ad_request with scene, request data, result, error code,
     * media request ID and client time.
     */
    public static void onDeviceEventSenceAdRequest(Context context, String poiId, String reqId, String resAd, int errorCode,
                                                   String object, long applicationId) {
        HashMap<String, String> map = MapBuilder.newPairMap("scene_type", poiId, "request_data", reqId);
        map.put("res", resAd);
        map.put("errCode", String.valueOf(errorCode));
        map.put("media_req_id", object);
        map.put("client_time", String.valueOf(applicationId));
        track(context, "10001", "sence_ad_request", map);
    }

    /**
     * Counts a scene verification failure under a key built from the scene and package; failedType
     * is not used, and an empty key skips both the increment and addEventKey.
     */
    public static void onDeviceEventSenceVerify(Context context, String poiId, String failedType, String appPkgName) {
        String key = RuntimeStatusConfigMMKVManager.getInstance().buildEventFailedKey( poiId, appPkgName);
        if (!TextUtils.isEmpty(key)) {
            // Besides incrementing the count, the same key is handed to addEventKey.
            RuntimeStatusConfigMMKVManager.getInstance().incrementCount(key);
            RuntimeStatusConfigMMKVManager.getInstance().addEventKey(key);
        }
    }

    /**
     * Convenience form with thirteen String or null arguments, so it resolves to the
     * thirteen-parameter overload and reaches the fourteen-parameter one by position: version
     * becomes null, pkgName fills the package slot, channel the switch-type slot, resultSwitchVal
     * and switchVal the expected and app lists, channelSwitchChangeVal the ret-code slot and
     * switchType the action type, with empty strings elsewhere.
     */
    public static void onNotificationSwitchAction(
            Context context,
            String reqId,
            String switchType,
            String pkgName,
            String channel,
            String resultSwitchVal,
            String switchVal,
            String channelSwitchChangeVal) {

        onNotificationSwitchAction(
                context,
                reqId,
                null,
                "",
                pkgName,
                channel,
                "",
                resultSwitchVal,
                switchVal,
                "",
                channelSwitchChangeVal,
                "",
                switchType);
    }

    /**
     * Variant with a Long version: action_type is fixed to mcs_init_config and no scene key is
     * written.
     */
    public static void onNotificationSwitchAction(
            Context context,
            String reqId,
            @Nullable Long version,
            String switchPackageName,
            String switchType,
            String channelId,
            String expectedSwitchList,
            String appSwitchList,
            String channelSwitchList,
            String retCodeList,
            String errorType) {
        HashMap<String, String> map = new HashMap<>();
        map.put("req_id", reqId);
        // A null version is stored as a null value rather than the text null; 7 becomes 7.
        map.put("version", version == null ? null : String.valueOf(version));
        map.put("action_type", "mcs_init_config");
        map.put("switch_package_name", switchPackageName);
        map.put("switch_type", switchType);
        map.put("channel_id", channelId);
        map.put("expected_switch_list", expectedSwitchList);
        map.put("app_switch_list", appSwitchList);
        map.put("channel_switch_list", channelSwitchList);
        map.put("ret_code_list", retCodeList);
        map.put("error_type", errorType);
        track(context, "10001", "notification_switch_action", map);
    }

    /**
     * Reports a cloud config update as cloud_config_update: appPkg fills config_id, messageId
     * fills version, messageType fills cloud_version and eventId fills failed_type.
     */
    public static final void onCloudConfigGet(Context context, String appPkg, @Nullable String messageId, @Nullable String messageType, String eventId) {
        HashMap<String, String> map = MapBuilder.newPairMap("config_id", appPkg,
                "version", messageId);
        map.put("cloud_version", messageType);
        map.put("failed_type", eventId);
        track(context, "10001", "cloud_config_update", map);
    }

    /**
     * Records the failure per user, then updates counters through the four-argument overload. For
     * app_cold_launch with package switch_off, recordFailedEvent runs for app_cold_launch and for
     * app_launch, and both counter keys are incremented once.
     */
    public static void onDeviceEventSenceVerify(Context context, String poiId, String failedType, String appPkgName, String userId) {
        RuntimeStatusConfigMMKVManager.getInstance().recordFailedEvent(poiId, appPkgName, userId);
        // equals is called on appPkgName and poiId, so both must be non-null here.
        if (appPkgName.equals("switch_off") &&
                (poiId.equals("app_hot_launch") || poiId.equals("app_cold_launch"))) {
            RuntimeStatusConfigMMKVManager.getInstance().recordFailedEvent("app_launch", appPkgName, userId);
            onDeviceEventSenceVerify(context, "app_launch", failedType, appPkgName);
        }
        onDeviceEventSenceVerify(context, poiId, failedType, appPkgName);
    }

    /**
     * Reports a failed channel change with only the failure type attached.
     */
    public static final void channelChangeFailed(Context context, String failedType) {
        HashMap<String, String> mtrackMap = new HashMap<>();
        mtrackMap.put("failed_type", failedType);
        track(context, "10001", "channel_change_failed", mtrackMap);
    }

    /**
     * Reports a notification removed after its display time ran out; cancel_type is fixed and
     * show_ttl carries the ttl argument as text.
     */
    public static void onNotificationCancelForExpires(Context context, StatusBarNotification info, long ttl) {
        HashMap<String, String> attr = new HashMap<>();
        attr.put("channel_id", info.getNotification().getChannelId());
        attr.put("post_time", String.valueOf(info.getPostTime()));
        attr.put("notification_id", String.valueOf(info.getId()));
        attr.put("show_ttl", String.valueOf(ttl));
        attr.put("cancel_type", "canceled_by_system_timeout");
        attr.put("notification_type", getNotificationType(info));
        attr.put("app_package_name", info.getPackageName());
        track(context, "10001", "local_notification_show_cancel", attr);
    }

    /**
     * 初始化上报代理
     */
    public static void init() {
        // 运营商定制机型不上报
        if (OplusNotifyHelper.isBlockedPackage("oplus.software.carrier.ust_unify_device", "oplus.software.carrier.ust_usku_device")) {
            if(McsLog.isLogEnabled()) McsLog.debug("the phone is tmo so not use");
        } else {
            // Calling getInstance creates the agent as a side effect; the returned instance is not
            // kept here.
            AgentManager.getInstance();
        }
    }

    /**
     * Classifies a notification by style. A non-null custom contentView keeps others; with no
     * content view the style class is compared by exact equality, so no style, an unlisted style
     * or a subclass of a listed style also yields others.
     */
    private static String getNotificationType(StatusBarNotification statusBarNotification) {
        RemoteViews remoteViews = statusBarNotification.getNotification().contentView;
        String notificationType = "others";
        if (remoteViews == null) {//系统通知
            Class<?> mNotificationStyle = statusBarNotification.getNotification().getNotificationStyle();
            //style类型见Notification.builder.setStyle()
            //BigPictureStyle：大图通知
            //BigTextStyle：大文本通知(文本过长)
            //MessagingStyle：信息通知
            if (Notification.BigPictureStyle.class.equals(mNotificationStyle))
                notificationType = "big_picture";
            else if (Notification.BigTextStyle.class.equals(mNotificationStyle))
                notificationType = "big_text";
            else if (Notification.MessagingStyle.class.equals(mNotificationStyle))
                notificationType = "message";
            else if (Notification.InboxStyle.class.equals(mNotificationStyle))
                notificationType = "inbox";
            else if (Notification.MediaStyle.class.equals(mNotificationStyle))
                notificationType = "media";
            else if (Notification.DecoratedCustomViewStyle.class.equals(mNotificationStyle))
                notificationType = "DecoratedCustomView";
            else if (Notification.DecoratedMediaCustomViewStyle.class.equals(mNotificationStyle))
                notificationType = "DecoratedMediaCustomViewStyle";
        }
        return notificationType;
    }

    /**
     * 埋点上报
     */
    public static void onCommon(final Context context,
                                      final String logTag, final String eventID,
                                      Map<String, String> logMap) {
        // Simplest entry: the app's own package, no message, type or task IDs, no immediate upload
        // and channel type 1; it passes through the ten-argument overload, which adds the current
        // time.
        onCommon(context, logTag, eventID, context.getPackageName(), null, null, null, logMap, false, 1);
    }

    /**
     * Fills device and client IDs into the builder before building it; if OpenIdInfo is not
     * initialized, fetchBizDeviceInfo is called first, on the caller thread, before the IDs are
     * read.
     */
    public static void onCommon(Context context, EventModel.Builder statisticModel) {


        if (!OpenIdInfo.getInstance().isInitialized()) {
            DeviceIdProvider.fetchBizDeviceInfo(context);
        }

        statisticModel.deviceID(OpenIdInfo.getInstance().getDeviceId());
        statisticModel.clientID(OpenIdInfo.getInstance().getClientId());

        IEventModel build = statisticModel.create();

        onCommon(context,build);
    }

    public static void onCommon(final Context context,
                                 final IEventModel statisticModel){

        // Unlike track and the twelve-argument onCommon, this path has no shouldReport check and
        // no formatCheck; the model is handed to AgentManager on the worker thread.
        sExecutorService.execute(new Runnable() {
            @Override
            public void run() {

                // Logging happens only when the model is non-null and logging is enabled; getTag
                // supplies the log tag.
                if(statisticModel != null && McsLog.isLogEnabled()) {
                    McsLog.debugTagged(getTag()," Will Track Event:"+statisticModel.toEventInfo());
                }

                AgentManager.getInstance().track(context, statisticModel);
            }
        });

    }

    /**
     * 埋点上报
     */
    public static void onCommon(final Context context, final String logTag, final String eventID, final String appPkg, final String messageId, final String messageType, final String taskId, final Map<String, String> logMap, final boolean isUploadNow, final int channelType) {
        // Stamps the event with the time of this call, not the time the worker runs it, and marks
        // it as not coming from the app service.
        onCommon(context, logTag, eventID, appPkg, messageId, messageType, taskId, System.currentTimeMillis(), logMap, isUploadNow, channelType, false);
    }

    /**
     * Public wrapper over formatCheck, for callers that want to validate an ID, tag and count
     * before reporting.
     */
    public static boolean isValidEvent(String eventID, String eventTag, int eventCount){
        return formatCheck(eventID,eventTag,eventCount);
    }

    /**
     * 埋点上报
     */
    public static void onCommon(final Context context, final String eventTag, final String eventID, final String appPkg,
                                final String msgId, final String msgType, final String taskId, final long eventTime,
                                final Map<String, String> logMap, final boolean isUploadNow, final int channelType, final boolean isFromAppService) {
        // Unlike track, this log line is written only when logging is enabled.
        if (McsLog.isLogEnabled()) {
            McsLog.infoTagged("MCS-statistics", "eventID= " + eventID + ", logTag= " + eventTag);
        }

        // The kill switch is checked on the caller thread, so when reporting is disabled no work
        // is queued.
        if (!StatisticsExceptionHandler.shouldReport()) {
            McsLog.errorWithLineTag("OplusStatistics-MCS is not in use due to crash many times !");
            return;
        }
        // The caller's eventTime is captured before queuing, so the recorded time is the supplied
        // time and not the moment the single worker thread reaches this task.
        final long now = eventTime;
        sExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Validation runs on the worker thread with a count of 1; an invalid ID or tag
                // drops the event with only an error log, after it was already queued.
                if (!isValidEvent(eventID, eventTag, 1)) {
                    return;
                }

                McsStatBean statBean = new McsStatBean();
                statBean.setAppPackageName(appPkg);

                statBean.setEventName(eventID);
                statBean.setEventTime(now);
                statBean.setTimezone(SystemUtil.getDefaultTimeZoneOffset());
                statBean.setRegionCode(McsRegionUtil.getRegion());

                // The client ID here and the device ID below are read from OpenIdInfo when the
                // worker runs, not when the event was submitted.
                statBean.setImei(context, OpenIdInfo.getInstance().getClientId());
                final String deviceId = OpenIdInfo.InstanceHolder.INSTANCE.getDeviceId();
                statBean.setDeviceId(deviceId);
                statBean.setLogMap(logMap);


                // Optional IDs are set only when non-empty, so null and empty strings both leave
                // those bean fields unset.
                if (!TextUtils.isEmpty(msgId)) {
                    statBean.setMessageId(msgId);
                }
                if (!TextUtils.isEmpty(msgType)) {
                    statBean.setMessageType(msgType);
                }
                if (!TextUtils.isEmpty(taskId)) {
                    statBean.setTaskId(taskId);
                }


                // logMap is stored as-is and also serialized to JSON through JsonProvider; the
                // JSON text is set only when it is non-empty.
                String property = JsonProvider.map2Json(logMap).toString();
                if (!TextUtils.isEmpty(property)) {
                    statBean.setLogMapData(property);
                }

                if (!TextUtils.isEmpty(eventTag)) {
                    statBean.setLogTag(eventTag);
                }

                if (!TextUtils.isEmpty(appPkg)) {
                    statBean.setAppPackageName(appPkg);
                }

                statBean.setUploadNow(isUploadNow);

                // Marks the event as collected while offline only for channel type 3; with network
                // access, or for any other channel type, the flag is left unset.
                if (!NetworkAccess.hasAccessAndNetwork(context)) {
                    if (channelType == 3) {
                        statBean.setInactiveConnect(1);
                    }
                }

                AgentManager.getInstance().track(context, statBean, isFromAppService);
            }
        });
    }

    /**
     * Reports the outcome of a permission-page click as click_result: succeeded and failed
     * packages, failure type, the int operation type as text and the request ID as message_id.
     */
    public static void onNotificationPermissionPageClickEventRequest(Context context,String allowPkgs,String failAllowPkgs,String failType,int poiId,
                                                                     boolean isCheck,String reqId){

        HashMap<String, String> map = MapBuilder.newPairMap("succ_pkg", allowPkgs, "fail_pkg", failAllowPkgs);
        map.put("fail_type", failType);
        map.put("operate_type", String.valueOf(poiId));
        map.put("message_id", reqId);
        // true becomes open and false becomes close.
        map.put("switch_type", isCheck ? "open" : "close");
        track(context, "10001", "click_result", map);
    }

    /**
     * Reports a permission-page exposure as switch_setting_expose with default and recommended
     * packages, their failures, the entry scene and the request ID.
     */
    public static void onNotificationPermissionPageExposeEventRequest(Context context,String allowPkgs,String failAllowPkgs,String recommendPkg,String failRecommendPkg,
                                                                      String failType, String poiId, String reqId){
        HashMap<String, String> map = MapBuilder.newPairMap("default_pkg", allowPkgs, "fail_default_pkg", failAllowPkgs);
        map.put("recommend_pkg", recommendPkg);
        map.put("fail_recommend_pkg", failRecommendPkg);
        map.put("fail_recommend_pkg_type", failType);
        map.put("enter_scene", poiId);
        map.put("message_id", reqId);
        track(context, "10001", "switch_setting_expose", map);
    }

    /**
     * 事件Id格式检查
     */
    private static boolean formatCheck(String eventId, String eventTag, int eventCount) {
        // Checks run in order: ID null, ID pattern, tag, count; the first failure logs its own
        // message and returns false.
        if (eventId == null) {
            McsLog.errorTagged("MCS-statistics", "EventID is null!");
            return false;
        }

        // The pattern is anchored with ^ and $, so find() needs the whole ID to match: my_event-1
        // passes, my event fails on the space and a 65-character ID fails on length.
        if (!EVENTID_PATTERN.matcher(eventId).find()) {
            McsLog.errorTagged("MCS-statistics", "EventID format error!");
            return false;
        }

        // Only null or over-long tags fail, so an empty tag is accepted.
        if (eventTag == null || eventTag.length() > MAX_EVENT_TAG_LENGTH) {
            McsLog.errorTagged("MCS-statistics", "EventTag format error!");
            return false;
        }

        // A count of 0 or 10001 fails; 1 through 10000 pass.
        if (eventCount > MAX_EVENT_COUNT || eventCount < MIN_EVENT_COUNT) {
            McsLog.errorTagged("MCS-statistics", "EventCount format error!");
            return false;
        }
        return true;
    }

    /**
     * Reports app permission status as permission_apps; null or empty appData sends nothing.
     */
    public static void onSysPermission(Context context, int poiId, String appData) {
        if (!TextUtils.isEmpty(appData)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("perm_source", String.valueOf(poiId));
            map.put("perm_status", appData);
            track(context, "10001", "permission_apps", map);
        }
    }

    /**
     * Reports a posted notification as local_notification_post with its channel, post time, ID,
     * derived type and package.
     */
    public static void onLocalManagedNotificationPost(Context context, StatusBarNotification statusBarNotification) {
        HashMap<String, String> attr = new HashMap<>();
        attr.put("channel_id", statusBarNotification.getNotification().getChannelId());
        attr.put("post_time", String.valueOf(statusBarNotification.getPostTime()));
        attr.put("notification_id", String.valueOf(statusBarNotification.getId()));
        attr.put("notification_type", getNotificationType(statusBarNotification));
        attr.put("app_package_name", statusBarNotification.getPackageName());
        track(context, "10001", "local_notification_post", attr);
    }

    /**
     * Passes its thirteen arguments on by position to the fourteen-parameter overload with a null
     * change reason, so channel_change_reason is written as null whenever the value in the
     * switch-type slot is channel.
     */
    public static void onNotificationSwitchAction(
            Context context,
            String reqId,
            @Nullable String newState,
            @NonNull String oldState,
            String channelType,
            String mergedChannelConfig,
            String pkgMergedConfig,
            String pkgChannelConfig,
            String mergedChannelIdConfigs,
            String changeVal,
            String result,
            String switchType,
            String appData) {
        onNotificationSwitchAction(
                context,
                reqId,
                newState,
                oldState,
                channelType,
                mergedChannelConfig,
                pkgMergedConfig,
                pkgChannelConfig,
                mergedChannelIdConfigs,
                changeVal,
                result,
                switchType,
                appData,
                null);
    }

    /**
     * Builds the full notification_switch_action event; action is written as scene and actionType
     * as action_type.
     */
    public static void onNotificationSwitchAction(
            Context context,
            String reqId,
            @Nullable String version,
            @NonNull String action,
            String switchPackageName,
            String switchType,
            String channelId,
            String expectedSwitchList,
            String appSwitchList,
            String channelSwitchList,
            String retCodeList,
            String errorType,
            String actionType,
            @Nullable String changeReason) {

        // version may be null and is stored as a null value.
        HashMap<String, String> map = MapBuilder.newPairMap("req_id", reqId,
                "version", version);
        map.put("action_type", actionType);
        map.put("scene", action);
        map.put("switch_package_name", switchPackageName);
        map.put("switch_type", switchType);
        map.put("channel_id", channelId);
        map.put("expected_switch_list", expectedSwitchList);
        map.put("app_switch_list", appSwitchList);
        map.put("channel_switch_list", channelSwitchList);
        map.put("ret_code_list", retCodeList);
        map.put("error_type", errorType);
        // channel_change_reason is added only for channel-level switches; the literal comes first
        // so a null switchType counts as not channel.
        if("channel".equals(switchType)) {
            map.put("channel_change_reason", changeReason);
        }

        track(context, "10001", "notification_switch_action", map);
    }

    /**
     * Reports the periodic switch state as notification_switch_timer; the two status keys are
     * omitted when their values are null or empty.
     */
    public static void onNotificationSwitchTimer(Context context, String switchType, String rootSwitchId, String rootSwitchVal) {
        HashMap<String, String> map = new HashMap<>();

        if (!TextUtils.isEmpty(rootSwitchId)) {
            map.put("app_switch_status", rootSwitchId);
        }

        if (!TextUtils.isEmpty(rootSwitchVal)) {
            map.put("switch_status", rootSwitchVal);
        }
        map.put("list_type", switchType);
        // switch_time is taken when this method runs, before the event is queued.
        map.put("switch_time", String.valueOf(System.currentTimeMillis()));
        // The package name is fixed rather than taken from the context.
        map.put("app_package_name", "com.heytap.mcs");
        track(context, "10001", "notification_switch_timer", map);
    }

    /**
     * The title argument is the event name, so each caller chooses which event this becomes; only
     * package and channel ID are attached.
     */
    public static void onOngoingNotificationAdjusted(Context context, StatusBarNotification info, String title) {
        HashMap<String, String> attr = new HashMap<>();
        String packageName = info.getPackageName();
        attr.put("app_package_name", packageName);
        attr.put("channel_id", info.getNotification().getChannelId());
        track(context, "10001", title, attr);
    }

    /**
     * Reports a notification withheld by the local display limit: limit_amount holds the limit,
     * the version key holds showCount and limit_type is fixed.
     */
    public static void onLocalManagedNotificationNotShow(Context context, StatusBarNotification info, int limit, long showCount) {
        HashMap<String, String> attr = new HashMap<>();
        attr.put("channel_id", info.getNotification().getChannelId());
        attr.put("post_time", String.valueOf(info.getPostTime()));
        attr.put("notification_id", String.valueOf(info.getId()));
        attr.put("limit_amount", String.valueOf(limit));
        attr.put("limit_type", "local_push_amount_limit");
        attr.put("version", String.valueOf(showCount));
        attr.put("notification_type", getNotificationType(info));
        attr.put("app_package_name", info.getPackageName());
        track(context, "10001", "local_notification_no_show_by_limit", attr);
    }

    /**
     * Passes the mode straight to AgentManager on the caller thread, not through the executor.
     */
    public static void resetMode(int mode) {
        AgentManager.getInstance().resetMode(mode);
    }

    /**
     * 埋点上报
     */
    public static final void track(final Context context, final String logTag, final String eventName,
                                   final Map<String, String> logMap) {
        // Logs unconditionally, whereas the twelve-argument onCommon logs only when logging is
        // enabled.
        McsLog.infoTagged("MCS-statistics", "eventID= " + eventName + ", logTag= " + logTag);
        // Same kill switch as onCommon, checked before queuing so nothing is queued while
        // reporting is disabled.
        if (!StatisticsExceptionHandler.shouldReport()) {
            McsLog.errorWithLineTag("OplusStatistics-MCS is not in use due to crash many times !");
            return;
        }
        // No formatCheck runs on this path; tag, name and map go to AgentManager unchanged on the
        // worker thread, and the map reference is not copied here, so callers should not change it
        // after this call.
        sExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                AgentManager.getInstance().track(context, logTag, eventName, logMap);
            }
        });
    }

    /**
     * Tag used for debug logging in the IEventModel path of onCommon.
     */
    public static String getTag() {
        return TAG;
    }
}
