package com.heytap.mcs.biz.statistics.util;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.opush.model.message.StatisticMessage;
import com.heytap.mcs.taldalor.mmkv.OplusConfigStore;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the statistics events of the push service (app events under tag 10001, message events
 * under 10002, heartbeats under 10003, connection events under 10004) and hands them to
 * OplusStatistics.
 */
public class StatisticUtil {
    public static final String LOG_TAG_APP = "10001";
    public static final String LOG_TAG_MESSAGE = "10002";
    public static final String LOG_TAG_HEARTBEAT = "10003";
    public static final String LOG_TAG_CONNECT_EXCEPTION = "10004";
    public static final String KEY_CONNECT_START = "connect_start";
    public static final String KEY_CONNECT_END = "connect_end";

    private static final Object LOCK = new Object();

    /**
     * Adds one to the stored connect_start or connect_end counter; statisticConnect reports and
     * resets them.
     */
    public static void addConnect(boolean isStart) {
        synchronized (LOCK) {
            String key = isStart ? KEY_CONNECT_START : KEY_CONNECT_END;
            OplusConfigStore.getInstance().putInt(key, OplusConfigStore.getInstance().getInt(key, 0) + 1);
        }
    }

    public static void statisticConnect(Context context) {
        synchronized (LOCK) {
            statisticConnectException(context, "connectStart",
                    String.valueOf(OplusConfigStore.getInstance().getInt(KEY_CONNECT_START, 0)));
            OplusConfigStore.getInstance().putInt(KEY_CONNECT_START, 0);
            statisticConnectException(context, "connectEnd",
                    String.valueOf(OplusConfigStore.getInstance().getInt(KEY_CONNECT_END, 0)));
            OplusConfigStore.getInstance().putInt(KEY_CONNECT_END, 0);
        }
    }

    public static void statisticConnectException(Context context, String eventId, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(eventId, value);
        OplusStatistics.onCommon(context, LOG_TAG_CONNECT_EXCEPTION, eventId, map);
    }

    public static void statisticClose(Context context, String reason) {
        Map<String, String> map = new HashMap<>();
        map.put("close", reason);
        OplusStatistics.onCommon(context, LOG_TAG_APP, "close", map);
    }

    public static void statisticLaunch(Context context, String result) {
        Map<String, String> map = new HashMap<>();
        map.put("launch", result);
        OplusStatistics.onCommon(context, LOG_TAG_APP, "launch", map);
    }

    public static void statisticEventApp(Context context, String eventId, Map<String, String> map) {
        OplusStatistics.onCommon(context, LOG_TAG_APP, eventId, map);
    }

    public static void statisticEventMessage(Context context, String eventId, Map<String, String> map) {
        OplusStatistics.onCommon(context, LOG_TAG_MESSAGE, eventId, map);
    }

    /**
     * An empty throwable text sends nothing.
     */
    public static void statisticException(Context context, String eventId, Thread thread, String throwable) {
        if (TextUtils.isEmpty(throwable)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("ThrowableTime", String.valueOf(System.currentTimeMillis()));
        map.put("Thread", thread.getName() + "," + thread);
        map.put("Throwable", throwable);
        OplusStatistics.onCommon(context, LOG_TAG_APP, eventId, map);
    }

    public static void statisticHeartBeat(Context context, String carrier, boolean success, long heartBeatTime, int count) {
        Map<String, String> map = new HashMap<>();
        map.put("carrier", carrier);
        map.put("heartBeatTime", String.valueOf(heartBeatTime));
        map.put("heartBeatCount", String.valueOf(count));
        OplusStatistics.onCommon(context, LOG_TAG_HEARTBEAT,
                success ? "push_heart_beat_success" : "push_heart_beat_fail", map);
    }

    public static void statisticSetDeviceID(Context context, String deviceId) {
        Map<String, String> map = new HashMap<>();
        map.put("deviceID", deviceId);
        OplusStatistics.onCommon(context, LOG_TAG_APP, "set_deviceID", map);
    }

    public static void statisticNotificationDialog(Context context, String packageName, String eventId) {
        Map<String, String> map = new HashMap<>();
        map.put("AppPackage", packageName);
        OplusStatistics.onCommon(context, LOG_TAG_APP, eventId, map);
    }

    public static void eulerConfigStatistics(Context context, String category, String configName, int version, String bid) {
        Map<String, String> map = new HashMap<>();
        map.put("category", category);
        map.put("config_name", configName);
        map.put("version", String.valueOf(version));
        map.put("bid", bid);
        OplusStatistics.onCommon(context, LOG_TAG_APP, "euler_config", map);
    }

    public static void localNotificationChannelDowngradeStatistics(Context context, String packageName,
                                                                   String fromChannelId, String toChannelId) {
        Map<String, String> map = new HashMap<>();
        map.put("AppPackage", packageName);
        map.put("channel_id", fromChannelId);
        map.put("target_channel_id", toChannelId);
        OplusStatistics.onCommon(context, LOG_TAG_MESSAGE, "local_notification_channel_downgrade", map);
    }

    public static void statisticMessageLaunchEvent(Context context, String eventId, String messageId, String appId,
                                                   String reason, String clientVersion, String messageType) {
        Map<String, String> map = new HashMap<>();
        map.put("MessageID", messageId);
        map.put("appID", appId);
        map.put("reason", reason);
        map.put("client_version", clientVersion);
        map.put("MessageType", messageType);
        OplusStatistics.onCommon(context, LOG_TAG_MESSAGE, eventId, map);
    }

    public static void statisticEnhanceMessageLaunchEvent(Context context, String eventId, String messageId,
                                                          String packageName, String reason, String clientVersion) {
        Map<String, String> map = new HashMap<>();
        map.put("MessageID", messageId);
        map.put("AppPackage", packageName);
        map.put("reason", reason);
        if (clientVersion != null) {
            map.put("client_version", clientVersion);
        }
        OplusStatistics.onCommon(context, LOG_TAG_MESSAGE, eventId, map);
    }

    /**
     * The top display a notification asks for, or "" when it shows in the shade only.
     */
    public static String getTopPushType(NotificationMessage2 message) {
        return message != null && message.isShowAtTopScreen() ? "top_screen" : "";
    }

    /**
     * The events apps report through the SDK, sent one by one in list order.
     */
    public static void statisticMessage(Context context, List<StatisticMessage> messages, boolean asInstant) {
        for (StatisticMessage message : messages) {
            String type = getMessageTypeString(message.getMessageType());
            Map<String, String> map = new HashMap<>();
            map.put("TaskID", message.getTaskId());
            map.put("AppPackage", message.getAppPackage());
            map.put("MessageType", type);
            map.put("MessageID", message.getGlobalId());
            map.put("channelType", Integer.toString(message.getChannelType()));
            OplusStatistics.onCommon(context, LOG_TAG_MESSAGE, message.getEventId(), message.getAppPackage(),
                    message.getGlobalId(), type, message.getTaskId(), map, asInstant, message.getChannelType());
        }
    }

    public static void statisticMessage(Context context, BaseMessage2 message, String eventId) {
        statisticMessage(context, message, eventId, false);
    }

    public static void statisticMessage(Context context, BaseMessage2 message, String eventId, boolean asInstant) {
        if (message == null) {
            return;
        }
        report(context, message, eventId, message.getMessageId(), null, message.getNotifyChannel(), asInstant);
    }

    public static void statisticMessage(Context context, BaseMessage2 message, String messageId, String eventId) {
        statisticMessage(context, message, messageId, eventId, "");
    }

    /**
     * A revoke or delete of one message: messageId, when empty, is the message's own.
     */
    public static void statisticMessage(Context context, BaseMessage2 message, String messageId, String eventId,
                                        String revokeType) {
        if (message == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(revokeType)) {
            map.put("revokeType", revokeType);
        }
        String id = TextUtils.isEmpty(messageId) ? message.getMessageId() : messageId;
        report(context, message, eventId, id, map, message.getNotifyChannel(), true);
    }

    /**
     * A message known only by its id and type; type 0 sends nothing.
     */
    public static void statisticMessage(Context context, String eventId, String messageId, int type, String appPackage,
                                        int channelType, String revokeType) {
        if (type == 0) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("TaskID", messageId);
        map.put("AppPackage", appPackage);
        map.put("MessageType", getMessageTypeString(type));
        map.put("MessageID", messageId);
        map.put("channelType", Integer.toString(channelType));
        if (!TextUtils.isEmpty(revokeType)) {
            map.put("revokeType", revokeType);
        }
        OplusStatistics.onCommon(context, LOG_TAG_MESSAGE, eventId, appPackage, messageId, getMessageTypeString(type),
                messageId, map, true, channelType);
    }

    /**
     * The ids that a revoke reached, joined by commas; an empty list sends nothing.
     */
    public static void statisticMessage(Context context, BaseMessage2 message, List<String> revokedIds, String eventId,
                                        Map<String, String> extra) {
        if (message == null || revokedIds == null || revokedIds.isEmpty()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("revoked_message_id", TextUtils.join(",", revokedIds));
        if (extra != null) {
            map.putAll(extra);
        }
        report(context, message, eventId, message.getMessageId(), map, message.getNotifyChannel(), false);
    }

    public static void statisticMessageWithUser(Context context, BaseMessage2 message, String eventId, int channelType) {
        statisticMessageWithUser(context, message, eventId, null, channelType);
    }

    public static void statisticMessageWithUser(Context context, BaseMessage2 message, String eventId,
                                                Map<String, String> extra, int channelType) {
        if (message == null) {
            return;
        }
        report(context, message, eventId, message.getMessageId(), extra, channelType, false);
    }

    public static void statisticMessageException(Context context, BaseMessage2 message, String exceptionType) {
        if (message == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("push_exception_type", exceptionType);
        report(context, message, "push_exception", message.getMessageId(), map, message.getNotifyChannel(), false);
    }

    public static void statisticContentRepeatException(Context context, BaseMessage2 message, String reason) {
        if (message == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("push_exception_type", "13");
        map.put("reason", reason);
        report(context, message, "push_exception", message.getMessageId(), map, message.getNotifyChannel(), false);
    }

    public static void statisticMessageNoBroadcast(Context context, BaseMessage2 message, String reason) {
        if (message == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("reason", reason);
        report(context, message, "push_no_broadcast", message.getMessageId(), map, message.getNotifyChannel(), false);
    }

    public static void statisticMessageArrive(Context context, BaseMessage2 message, String connect, String eventId,
                                              String networkType, String carrier) {
        if (message == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("connect", connect);
        map.put("network_type", networkType);
        map.put("carrier", carrier);
        report(context, message, eventId, message.getMessageId(), map, message.getNotifyChannel(), false);
    }

    /**
     * The common message event. A message with no task id is reported only when asInstant is set.
     */
    private static void report(Context context, BaseMessage2 message, String eventId, String messageId,
                               Map<String, String> extra, int channelType, boolean asInstant) {
        String taskId = message.getTaskId();
        if (!asInstant && TextUtils.isEmpty(taskId)) {
            return;
        }
        String messageType = getMessageTypeString(message.getMessageType());
        Map<String, String> map = new HashMap<>();
        map.put("TaskID", String.valueOf(taskId));
        map.put("AppPackage", message.getAppPackage());
        map.put("MessageType", messageType);
        map.put("channelType", Integer.toString(channelType));
        if (!TextUtils.isEmpty(messageId)) {
            map.put("MessageID", messageId);
        }
        if (extra != null) {
            map.putAll(extra);
        }
        OplusStatistics.onCommon(context, LOG_TAG_MESSAGE, eventId, message.getAppPackage(), messageId, messageType,
                taskId, map, asInstant, channelType);
    }

    /**
     * The report name of a message type; "" for a type without one.
     */
    public static String getMessageTypeString(int type) {
        switch (type) {
            case 4097:
                return "notification";
            case 4098:
                return "push_message";
            case 4099:
                return "p2p";
            case 4103:
                return "spt_data";
            case 4104:
                return "spt_notification";
            case 4106:
                return "sms_data";
            case 4108:
                return "spt_revoke";
            case 4109:
                return "spt_voice";
            case 4110:
                return "spt_badge";
            default:
                return "";
        }
    }
}
