/*
 * Builds string key/value maps describing message, connection, app-lifecycle and monitoring events
 * and passes each to OplusStatistics.onCommon under a numeric log tag string. Connection start and
 * end counts are kept in ConfigManager and guarded by mLock: addConnect increments them, and
 * statisticConnect reads, reports and resets both to zero. Most message reporters share one gate:
 * a null message is dropped, an instant message is reported only when the upload config enables
 * instant upload, and any other message needs a non-empty task id. The shorter statisticMessage
 * overloads fill in defaults and delegate to the six-argument version, and getMessageTypeString
 * turns numeric message types into the labels stored under MessageType.
 */
package com.heytap.mcs.statistics.util;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.config.ConfigManager;
import com.heytap.mcs.log.Logger;
import com.heytap.mcs.model.message.BaseMessage;
import com.heytap.mcs.model.message.ChannelMessage;
import com.heytap.mcs.model.message.DataMessage;
import com.heytap.mcs.model.message.MessageRecord;
import com.heytap.mcs.model.message.NotificationMessage;
import com.heytap.mcs.model.message.VoiceMessage;
import com.heytap.mcs.statistics.OplusStatistics;
import com.heytap.mcs.statistics.monitordata.bean.MonitorDataBean;
import com.heytap.mcs.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticUtil {
    /**
     * Constants in this class are map keys, event ids or values placed in the maps built below;
     * several methods use the same values as string literals rather than through these names.
     */
    public static final String APP_PACKAGE = "AppPackage";
    /**
     * The three background-picture no-show reasons share the strings "0" to "2" with the
     * ICON_INVALID_TYPE values, so the event id or key they are logged with is what tells them
     * apart.
     */
    public static final String BACK_GROUND_PIC_NOTIFICATION_NO_SHOW_TYPE_INVALIDATE_PIC_SIZE = "2";
    public static final String BACK_GROUND_PIC_NOTIFICATION_NO_SHOW_TYPE_INVALIDATE_WIDTH_HEIGHT = "1";
    public static final String BACK_GROUND_PIC_NOTIFICATION_NO_SHOW_TYPE_LOAD_IMAGE_FAILED = "0";
    public static final String CHANNEL_ID = "channel_id";
    public static final String CLOSE_MCS_DISABLED = "disabled";
    public static final String CONNECT = "connect";
    public static final String CONNECT_EXCEPTION = "connectException";
    public static final String CONNECT_PULL = "pull";
    public static final String CONNECT_PUSH = "push";
    public static final String EVENT_ID_APP_REGISTER_TOTAL = "app_register_total";
    public static final String EVENT_ID_CLOSE = "close";
    public static final String EVENT_ID_CONNECT_END = "connectEnd";
    public static final String EVENT_ID_CONNECT_EXCEPTION_CHANNEL_CAUGHT = "connectExceptionChannelCaught";
    public static final String EVENT_ID_CONNECT_EXCEPTION_NETWORK = "connectExceptionNetwork";
    public static final String EVENT_ID_CONNECT_INIT_IP = "connectInitIp";
    public static final String EVENT_ID_CONNECT_START = "connectStart";
    public static final String EVENT_ID_CONNECT_START_EXCEPTION = "connectStartException";
    public static final String EVENT_ID_DOZE = "doze_wl_invalid";
    public static final String EVENT_ID_EXCEPTION_CRASH = "crash";
    public static final String EVENT_ID_EXCEPTION_INIT_CONFIG = "initConfig";
    public static final String EVENT_ID_EXCEPTION_INIT_IP = "initIP";
    public static final String EVENT_ID_FROZEN = "app_freeze";
    public static final String EVENT_ID_HEARTBEAT = "heartBeat";
    public static final String EVENT_ID_LAUNCH = "launch";
    public static final String EVENT_ID_LTP_ARRIVE = "ltp_arrive";
    /**
     * The LTP registration and unregistration event ids are numeric strings, unlike most event ids
     * here, and reach onCommon as plain event-id strings.
     */
    public static final String EVENT_ID_LTP_REGISTER = "7001";
    public static final String EVENT_ID_LTP_REGISTER_FAIL = "7003";
    public static final String EVENT_ID_LTP_REGISTER_SUCCESS = "7002";
    public static final String EVENT_ID_LTP_UNREGISTER_RUS_CLOSE = "7007";
    public static final String EVENT_ID_LTP_UNREGISTER_SIM_INVALID = "7004";
    public static final String EVENT_ID_LTP_UNREGISTER_SIM_MISMATCH = "7005";
    public static final String EVENT_ID_LTP_UNREGISTER_TOKEN_INVALID = "7006";
    public static final String EVENT_ID_MESSAGE = "message";
    public static final String EVENT_ID_MESSAGE_DATA_TOTAL = "message_data_total";
    public static final String EVENT_ID_MESSAGE_INNER_DATA_OVERDUE_TOTAL = "message_inner_data_overdue_total";
    public static final String EVENT_ID_MESSAGE_INNER_DATA_TOTAL = "message_inner_data_total";
    public static final String EVENT_ID_MESSAGE_NOTIFICATION_DOUBLE_LINK_NO_FOUND_TARGET = "message_notification_double_link_no_found_target";
    public static final String EVENT_ID_MESSAGE_NOTIFICATION_NO_FOUND_TARGET = "message_notification_no_found_target";
    public static final String EVENT_ID_MESSAGE_NOTIFICATION_OVERDUE_TOTAL = "message_notification_overdue_total";
    public static final String EVENT_ID_MESSAGE_NOTIFICATION_TOTAL = "message_notification_total";
    public static final String EVENT_ID_MESSAGE_REVOKE_TOTAL = "message_revoke_total";
    public static final String EVENT_ID_MULTI_PICTURE_NOTIFICATION_NOT_DISPLAY = "multi_image_notification_not_display";
    public static final String EVENT_ID_NOTIFICATION_DIALOG_NO = "notification_popup_window_no";
    public static final String EVENT_ID_NOTIFICATION_DIALOG_SHOW = "notification_popup_window";
    public static final String EVENT_ID_NOTIFICATION_DIALOG_YES = "notification_popup_window_yes";
    public static final String EVENT_ID_NOT_ASSOCIATE_START = "association_start_no_permission";
    public static final String EVENT_ID_PUSH_APP_DISABLE = "push_app_disable";
    public static final String EVENT_ID_PUSH_APP_REGISTER = "push_app_register";
    public static final String EVENT_ID_PUSH_APP_UNREGISTER = "push_app_unregister";
    public static final String EVENT_ID_PUSH_ARRIVE = "push_arrive";
    public static final String EVENT_ID_PUSH_BADGE_NO_SHOW_BY_APP_RUNING = "push_badge_no_show_by_app_runing";
    public static final String EVENT_ID_PUSH_BROADCAST = "push_broadcast";
    public static final String EVENT_ID_PUSH_BUTTON_CLICK_LEFT = "push_button_click1";
    public static final String EVENT_ID_PUSH_BUTTON_CLICK_RIGHT = "push_button_click2";
    public static final String EVENT_ID_PUSH_CHANNEL_IMPORTANCE_NONE = "push_channel_none_importance";
    public static final String EVENT_ID_PUSH_CHANNEL_NOT_EXIST = "push_channel_not_exist";
    public static final String EVENT_ID_PUSH_CLICK = "push_click";
    public static final String EVENT_ID_PUSH_CLICK_SECONDARY_LINK = "push_click_secondary_link";
    public static final String EVENT_ID_PUSH_CLOUD_CONFIG_PULL = "push_cloud_config_pull";
    public static final String EVENT_ID_PUSH_CONNECT_CHANNEL_ACTIVE = "push_connect_channel_active";
    public static final String EVENT_ID_PUSH_CONNECT_CHANNEL_CLOSE = "push_connect_channel_close";
    public static final String EVENT_ID_PUSH_CONNECT_CHANNEL_EXCEPTION = "push_connect_channel_exception";
    public static final String EVENT_ID_PUSH_CONNECT_MESSAGE_ARRIVE = "push_connect_message_arrive";
    public static final String EVENT_ID_PUSH_COVERED = "push_covered";
    public static final String EVENT_ID_PUSH_DELETE = "push_delete";
    public static final String EVENT_ID_PUSH_DELETE_BY_FOLD = "push_delete_by_fold";
    public static final String EVENT_ID_PUSH_DEVICE_ID_REGISTER = "push_device_id_register";
    public static final String EVENT_ID_PUSH_DEVICE_ID_UPDATE = "push_device_id_update_success";
    public static final String EVENT_ID_PUSH_DROP = "push_drop";
    public static final String EVENT_ID_PUSH_EXCEPTION = "push_exception";
    public static final String EVENT_ID_PUSH_HEART_BEAT_FAIL = "push_heart_beat_fail";
    public static final String EVENT_ID_PUSH_HEART_BEAT_SUCCESS = "push_heart_beat_success";
    public static final String EVENT_ID_PUSH_ICON_PIC_INVALID = "push_icon_pic_invalid";
    public static final String EVENT_ID_PUSH_NO_CTA = "push_no_cta";
    public static final String EVENT_ID_PUSH_NO_SHOW = "push_no_show";
    public static final String EVENT_ID_PUSH_NO_SHOW_BY_FOLD = "push_no_show_by_fold";
    public static final String EVENT_ID_PUSH_NO_STATUS = "push_no_status";
    public static final String EVENT_ID_PUSH_REVOKE = "push_revoke";
    public static final String EVENT_ID_PUSH_REVOKE_DELETE = "push_revoke_delete";
    public static final String EVENT_ID_PUSH_SHOW = "push_show";
    public static final String EVENT_ID_PUSH_SHOW_FOLDED = "push_show_folded";
    public static final String EVENT_ID_PUSH_SHOW_RESET = "push_show_reset";
    public static final String EVENT_ID_PUSH_TRANSMIT = "push_transmit";
    /**
     * The voice event ids form a numeric-string group from "3021" to "3029".
     */
    public static final String EVENT_ID_PUSH_VOICE_BIND = "3026";
    public static final String EVENT_ID_PUSH_VOICE_BIND_SUCCESS = "3027";
    public static final String EVENT_ID_PUSH_VOICE_DELETE = "3025";
    public static final String EVENT_ID_PUSH_VOICE_FAIL = "3023";
    public static final String EVENT_ID_PUSH_VOICE_FINISH = "3022";
    public static final String EVENT_ID_PUSH_VOICE_NO_NOTIFICATION = "3024";
    public static final String EVENT_ID_PUSH_VOICE_PLAY_VOICE = "3028";
    public static final String EVENT_ID_PUSH_VOICE_PLAY_VOICE_CALLBACK = "3029";
    public static final String EVENT_ID_PUSH_VOICE_START = "3021";
    public static final String EVENT_ID_REQUEST_CHANNEL_PERMISSION_FAILED = "request_channel_failed";
    public static final String EVENT_ID_REQUEST_CHANNEL_PERMISSION_SUCCESS = "request_channel_success";
    public static final String EVENT_ID_SET_DEVICE_ID = "set_deviceID";
    public static final String EVENT_ID_SHOW_LIFE_CYCLE_END_REVOKE_FAILED = "show_life_cycle_end_revoke_failed";
    public static final String EVENT_ID_SHOW_LIFE_CYCLE_END_REVOKE_SUCCESS = "show_life_cycle_end_revoke_success";
    public static final String FOLDED_GROUP_ID = "folded_group_id";
    public static final String FOLDED_GROUP_ID_DEFAULT = "default";
    public static final String FOLDED_GROUP_ID_ICON = "icon";
    public static final String GLOBAL_ID = "GlobalID";
    public static final String HEARTBEAT_CARRIER = "carrier";
    public static final String HEARTBEAT_COUNT = "heartBeatCount";
    public static final String HEARTBEAT_FAIL_TIME = "failTime";
    public static final String HEARTBEAT_SUCCESS_TIME = "successTime";
    public static final String HEARTBEAT_TIME = "heartBeatTime";
    public static final String ICON_INVALID_TYPE_DOWNLOAD_FAIL = "0";
    public static final String ICON_INVALID_TYPE_SIZE = "2";
    public static final String ICON_INVALID_TYPE_WIDTH_HEIGHT = "1";
    public static final String INVALID_TYPE = "invalid_type";
    public static final String LAUNCH_FAIL = "fail";
    public static final String LAUNCH_SUCCESS = "success";
    /**
     * Log tags passed as the second argument of onCommon; methods below use "10001" for app
     * events, "10002" for message events and "10005" for monitor data as literals equal to these
     * constants.
     */
    public static final String LOGTAG_APP = "10001";
    public static final String LOGTAG_CONNECT_EXCEPTION = "10004";
    public static final String LOGTAG_HEARTBEAT = "10003";
    public static final String LOGTAG_MESSAGE = "10002";
    public static final String LOGTAG_MONITOR_DATA = "10005";
    public static final String LTP_ERROR_CODE = "ltp_error_code";
    public static final String MESSAGE_ID = "MessageID";
    public static final String MESSAGE_TYPE = "MessageType";
    public static final String MESSAGE_TYPE_APP = "push_message";
    public static final String MESSAGE_TYPE_NOTI = "notification";
    public static final String MESSAGE_TYPE_P2P = "p2p";
    public static final String MESSAGE_TYPE_SMS_DATA = "sms_data";
    public static final String MESSAGE_TYPE_SPT_BADGE = "spt_badge";
    public static final String MESSAGE_TYPE_SPT_DATA = "spt_data";
    public static final String MESSAGE_TYPE_SPT_NOTIFICATION = "spt_notification";
    public static final String MESSAGE_TYPE_SPT_REVOKE = "spt_revoke";
    public static final String MESSAGE_TYPE_SPT_VOICE = "spt_voice";
    public static final String MULTI_PICTURE_NOT_SHOW_REASON_ERROR_PICTURE = "image_load_failed_error_picture";
    public static final String MULTI_PICTURE_NOT_SHOW_REASON_KEY = "reason";
    public static final String MULTI_PICTURE_NOT_SHOW_REASON_LOAD_FAILED = "image_load_failed";
    public static final String MULTI_PICTURE_NOT_SHOW_REASON_NO_WIFI = "not_wifi";
    public static final String NETWORK_STATUS_LAST = "networkStatusLast";
    public static final String NETWORK_STATUS_NOW = "networkStatusNow";
    public static final String PROPERTY = "Property";
    /**
     * Values a caller passes as exceptionType to statisticMessageException; they are stored under
     * the push_exception_type key of a push_exception event.
     */
    public static final String PUSH_EXCEPTION_BROADCAST = "4";
    public static final String PUSH_EXCEPTION_CONTENT_REPEATED = "13";
    public static final String PUSH_EXCEPTION_MSG_REGID_NOT_MATCH_APP_REGID = "12";
    public static final String PUSH_EXCEPTION_NOT_IN_LANGUAGE = "11";
    public static final String PUSH_EXCEPTION_NOT_IN_REGION = "9";
    public static final String PUSH_EXCEPTION_NOT_IN_TIMEZONE = "10";
    public static final String PUSH_EXCEPTION_NO_APP = "3";
    public static final String PUSH_EXCEPTION_OVERDUE = "2";
    public static final String PUSH_EXCEPTION_PROCESS_FAIL = "6";
    public static final String PUSH_EXCEPTION_REPEATED = "1";
    public static final String PUSH_EXCEPTION_TRANSMIT = "5";
    public static final String PUSH_EXCEPTION_TYPE = "push_exception_type";
    public static final String PUSH_EXCEPTION_USER_PAUSE = "7";
    public static final String PUSH_EXCEPTION_USER_SET_PUSH_TIME = "8";
    public static final String PUSH_NO_SHOW_BACK_GROUND_PIC_INVALID = "push_no_show_pic_invalid";
    /**
     * Numeric-string no-show reason codes; two of the recommend reasons share the value "2051", so
     * a consumer cannot tell them apart by value alone.
     */
    public static final String PUSH_NO_SHOW_BY_APP_NOTIFICATION_SWITCH_CLOSE = "3210";
    public static final String PUSH_NO_SHOW_BY_LIMIT = "3205";
    public static final String PUSH_NO_SHOW_RECOMMEND_APP_DISPLAY_NAME_EMPTY = "2051";
    public static final String PUSH_NO_SHOW_RECOMMEND_ICON_LOAD_FAILED = "2049";
    public static final String PUSH_NO_SHOW_RECOMMEND_ICON_URL_EMPTY = "2048";
    public static final String PUSH_NO_SHOW_RECOMMEND_MISSING_OPTION = "2051";
    public static final String PUSH_NO_SHOW_RECOMMEND_PACKAGE_NAME_NOT_MCS = "2050";
    public static final String PUSH_NO_SHOW_TOP_DISPLAY_MSG_BY_OVER_TIME = "3206";
    public static final String REVOKED_MESSAGE_ID = "revoked_message_id";
    public static final String STATUS = "Status";
    public static final String STATUS_TIME = "StatusTime";
    public static final String TASK_DB_MONITOR_EVENT = "task_db_monitor_event";
    public static final String TASK_ID = "TaskID";
    public static final String VOICE_ERROR_CODE = "voice_error_code";
    /**
     * Lock for the connect_start and connect_end counters held in ConfigManager; addConnect and
     * statisticConnect both synchronize on it, so an increment cannot fall between
     * statisticConnect reading a counter and resetting it to zero.
     */
    public static final Object mLock = new Object();

    /**
     * Increments connect_start when isStart is true, else connect_end; the read and the write are
     * separate ConfigManager calls, so the lock keeps two concurrent calls from both reading 3 and
     * both writing 4 instead of 5.
     */
    public static void addConnect(boolean isStart) {
        synchronized (mLock) {
            if (isStart) {
                int startCount = ConfigManager.getInstance().getInt("connect_start") + 1;
                ConfigManager.getInstance().putInt("connect_start", startCount);
            } else {
                int endCount = ConfigManager.getInstance().getInt("connect_end") + 1;
                ConfigManager.getInstance().putInt("connect_end", endCount);
            }
        }
    }

    /**
     * Copies every entry of extraMap into map, replacing any key already present; if either map is
     * null nothing happens. Because statisticMessage calls it after filling its own keys, caller
     * entries win over built-in ones such as MessageType.
     */
    private static void splitLogMap(Map<String, String> map, Map<String, String> extraMap) {
        if (extraMap != null && map != null) {
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Reports through the six-argument statisticMessage with asInstant false and the message's
     * style; channelMessage must be non-null, since getStyle is called before the delegate's null
     * check runs.
     */
    public static void staticMessageWithStyle(Context context, ChannelMessage channelMessage, Map<String, String> map,
            String eventId) {
        statisticMessage(context, channelMessage, eventId, false, map, channelMessage.getStyle());
    }

    /**
     * A null or empty value means nothing is reported; otherwise a single-entry map of key to
     * value goes out under tag 10005 with event task_db_monitor_event.
     */
    public static void staticTaskMonitorData(Context context, String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        OplusStatistics.onCommon(context, "10005", "task_db_monitor_event", map);
        if (Logger.isDebug()) {
            Logger.log("staticTaskMonitorData() : " + value);
        }
    }

    /**
     * Sends an app event under tag 10001 whose event id and only map key are both "close", with
     * the given reason as the value.
     */
    public static void statisticClose(Context context, String reason) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("close", reason);
        OplusStatistics.onCommon(context, "10001", "close", hashMap);
    }

    /**
     * Reports both connect counters and resets each to zero, all under mLock. Example: with
     * connect_start 5 and connect_end 3, statisticConnectException receives "5" for connectStart
     * and "3" for connectEnd, and both counters are then stored as 0.
     */
    public static void statisticConnect(Context context) {
        synchronized (mLock) {
            StringBuilder startBuilder = new StringBuilder();
            // Appending the empty string first makes the builder turn the int counter into its
            // decimal text.
            startBuilder.append("");
            startBuilder.append(ConfigManager.getInstance().getInt("connect_start"));
            statisticConnectException(context, "connectStart", startBuilder.toString());
            // The reset happens while the lock is still held, so an addConnect waiting on mLock
            // adds to the new zero rather than being wiped out.
            ConfigManager.getInstance().putInt("connect_start", 0);
            StringBuilder endBuilder = new StringBuilder();
            endBuilder.append("");
            endBuilder.append(ConfigManager.getInstance().getInt("connect_end"));
            statisticConnectException(context, "connectEnd", endBuilder.toString());
            ConfigManager.getInstance().putInt("connect_end", 0);
        }
    }

    public static void statisticConnectException(Context context, String eventId, String value) {
    }

    /**
     * Passes the caller's map unchanged as an app event under tag 10001.
     */
    public static void statisticEventApp(Context context, String eventId, Map<String, String> map) {
        OplusStatistics.onCommon(context, "10001", eventId, map);
    }

    /**
     * Nothing is sent when throwable is null or empty; otherwise thread must be non-null because
     * its name and toString are read.
     */
    public static void statisticException(Context context, String eventId, Thread thread, String throwable) {
        if (!TextUtils.isEmpty(throwable)) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("ThrowableTime", TimeUtil.formatTime(System.currentTimeMillis()));
            // The Thread value joins the thread name and its toString with a comma.
            hashMap.put("Thread", thread.getName() + "," + thread.toString());
            hashMap.put("Throwable", throwable);
            OplusStatistics.onCommon(context, "10001", eventId, hashMap);
        }
    }

    public static void statisticHeartBeat(Context context, String eventId, boolean success, long heartBeatTime,
            int count) {
    }

    /**
     * Sends an app event under tag 10001 whose event id and only key are "launch", with the result
     * string as the value.
     */
    public static void statisticLaunch(Context context, String result) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("launch", result);
        OplusStatistics.onCommon(context, "10001", "launch", hashMap);
    }

    /**
     * Sends one message event under tag 10002 per stored record, using each record's own event id;
     * records must not be null.
     */
    public static void statisticMessage(Context context, ArrayList<MessageRecord> records) {
        Iterator<MessageRecord> iterator = records.iterator();
        while (iterator.hasNext()) {
            MessageRecord record = iterator.next();
            HashMap hashMap = new HashMap();
            // TaskID, MessageType, StatusTime and channelType are always set; AppPackage,
            // MessageID and Property are added only when non-empty.
            hashMap.put(TASK_ID, record.getTaskId());
            hashMap.put("MessageType", getMessageTypeString(record.getType()));
            // StatusTime is the record time turned into text by string concatenation.
            hashMap.put("StatusTime", "" + record.getTime());
            if (!TextUtils.isEmpty(record.getAppPackage())) {
                hashMap.put("AppPackage", record.getAppPackage());
            }
            if (!TextUtils.isEmpty(record.getMessageId())) {
                hashMap.put("MessageID", record.getMessageId());
            }
            if (!TextUtils.isEmpty(record.getProperty())) {
                hashMap.put("Property", record.getProperty());
            }
            hashMap.put("channelType", Integer.toString(record.getChannelType()));
            // Extra key/value pairs stored as JSON are merged into the log map
            if (!TextUtils.isEmpty(record.getContent())) {
                try {
                    JSONObject jsonObject = new JSONObject(record.getContent());
                    // Keys are added after the fixed entries, so a content key such as MessageType
                    // replaces the value set above; pairs with an empty key or value are skipped.
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = jsonObject.optString(key);
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            hashMap.put(key, value);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed content is only logged; the record is still reported with the
                    // fixed keys and any pairs added before the parse failed.
                    Logger.log("statisticMessage:" + e.toString());
                }
            }
            // This onCommon overload also receives the record time, alongside the package, message
            // id, type label, task id and channel type.
            OplusStatistics.onCommon(context, "10002", record.getEventId(), record.getAppPackage(), record.getMessageId(),
                    getMessageTypeString(record.getType()), record.getTaskId(), record.getTime(), hashMap, true, record.getChannelType());
            if (Logger.isDebug()) {
                Logger.log("client", "statistic message--logTag:10002,eventId:" + record.getEventId()
                        + ",logMap:" + hashMap);
            }
        }
    }

    /**
     * Reports an arrival event under tag 10002 and records the connect value under the connect
     * key.
     */
    public static void statisticMessageArrive(Context context, BaseMessage baseMessage, String connect, String eventId) {
        String messageId;
        if (baseMessage == null) {
            return;
        }
        // Instant messages depend only on the instant-upload switch; others are dropped when their
        // task id is empty. An instant message with no task id therefore still reaches the map,
        // where TaskID becomes the text "null".
        if (baseMessage.isInstant()) {
            if (!ConfigManager.getInstance().getUploadConfig().isInstantUploadEnabled()) {
                return;
            }
        } else if (TextUtils.isEmpty(baseMessage.getTaskId())) {
            return;
        }
        HashMap hashMap = new HashMap();
        hashMap.put(TASK_ID, "" + baseMessage.getTaskId());
        hashMap.put("AppPackage", baseMessage.getAppPackage());
        // Only NotificationMessage carries a message id here; for other types the id passed to
        // onCommon is null and MessageID is absent.
        if (baseMessage instanceof NotificationMessage) {
            messageId = ((NotificationMessage) baseMessage).getMessageId();
            hashMap.put("MessageID", messageId);
        } else {
            messageId = null;
        }
        // channel_id is added only for ChannelMessage instances.
        if (baseMessage instanceof ChannelMessage) {
            hashMap.put("channel_id", ((ChannelMessage) baseMessage).getChannelId());
        }
        hashMap.put("MessageType", getMessageTypeString(baseMessage.getType()));
        hashMap.put("connect", connect);
        hashMap.put("channelType", Integer.toString(baseMessage.getChannelType()));
        String appPackage = baseMessage.getAppPackage();
        String taskId = baseMessage.getTaskId();
        OplusStatistics.onCommon(context, "10002", eventId, appPackage, messageId, getMessageTypeString(baseMessage.getType()),
                taskId, hashMap, true, baseMessage.getChannelType());
        if (Logger.isDebug()) {
            Logger.log("client", "statistic message arrive--logTag:10002,eventId:" + eventId + ",logMap:" + hashMap);
        }
    }

    /**
     * Same gate and map as statisticMessageArrive, but the event id is always push_exception and
     * the caller's exceptionType, one of the PUSH_EXCEPTION values, is stored under
     * push_exception_type in place of connect.
     */
    public static void statisticMessageException(Context context, BaseMessage baseMessage, String exceptionType) {
        String messageId;
        if (baseMessage == null) {
            return;
        }
        if (baseMessage.isInstant()) {
            if (!ConfigManager.getInstance().getUploadConfig().isInstantUploadEnabled()) {
                return;
            }
        } else if (TextUtils.isEmpty(baseMessage.getTaskId())) {
            return;
        }
        HashMap hashMap = new HashMap();
        hashMap.put(TASK_ID, "" + baseMessage.getTaskId());
        hashMap.put("AppPackage", baseMessage.getAppPackage());
        if (baseMessage instanceof NotificationMessage) {
            messageId = ((NotificationMessage) baseMessage).getMessageId();
            hashMap.put("MessageID", messageId);
        } else {
            messageId = null;
        }
        if (baseMessage instanceof ChannelMessage) {
            hashMap.put("channel_id", ((ChannelMessage) baseMessage).getChannelId());
        }
        hashMap.put("MessageType", getMessageTypeString(baseMessage.getType()));
        hashMap.put("push_exception_type", exceptionType);
        hashMap.put("channelType", Integer.toString(baseMessage.getChannelType()));
        String appPackage = baseMessage.getAppPackage();
        String taskId = baseMessage.getTaskId();
        OplusStatistics.onCommon(context, "10002", "push_exception", appPackage, messageId, getMessageTypeString(baseMessage.getType()), taskId, hashMap, true, baseMessage.getChannelType());
        if (Logger.isDebug()) {
            Logger.log("client", "statistic message exception--logTag:10002,eventId:" + EVENT_ID_PUSH_EXCEPTION + ",logMap:" + hashMap);
        }
    }

    /**
     * monitorDataBean must be non-null; its event id chooses the event under tag 10005, and a null
     * client-times value is sent as the empty string.
     */
    public static void statisticMonitorData(Context context, MonitorDataBean monitorDataBean) {
        HashMap hashMap = new HashMap();
        hashMap.put("total_count", "" + monitorDataBean.getTotalCount());
        hashMap.put("client_times", monitorDataBean.getClientTimes() != null ? monitorDataBean.getClientTimes().toString() : "");
        OplusStatistics.onCommon(context, "10005", monitorDataBean.getEventId(), hashMap);
        // The upload period appears only in this debug log line, not in the reported map.
        if (Logger.isDebug()) {
            StringBuilder builder = new StringBuilder();
            builder.append("statisticMonitorData : eventId : ");
            builder.append(monitorDataBean.getEventId());
            builder.append(" count : ");
            builder.append(monitorDataBean.getTotalCount());
            builder.append(" clientTimes : ");
            builder.append(monitorDataBean.getClientTimes());
            builder.append(" uploadPeriod : ");
            builder.append(monitorDataBean.getUploadPeriod());
            Logger.log(builder.toString());
        }
    }

    /**
     * Sends only the package name under tag 10001 with no map, message id, type or task id, and
     * channel type 1; this differs from statisticRequestNotificationPermissionEvent only in
     * passing true rather than false as the boolean argument.
     */
    public static void statisticNotificationDialog(Context context, String packageName, String eventId) {
        OplusStatistics.onCommon(context, LOGTAG_APP, eventId, packageName, null, null, null, null, true, 1);
    }

    public static void statisticRequestNotificationPermissionEvent(Context context, String packageName, String eventId) {
        OplusStatistics.onCommon(context, "10001", eventId, packageName, null, null, null, null, false, 1);
    }

    /**
     * The set_deviceID string serves as both the event id and the only map key, with the device id
     * as the value.
     */
    public static void statisticSetDeviceID(Context context, String deviceId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(EVENT_ID_SET_DEVICE_ID, deviceId);
        OplusStatistics.onCommon(context, "10001", EVENT_ID_SET_DEVICE_ID, hashMap);
    }

    /**
     * Uses the instant-or-task-id gate with asInstant false and no extra map.
     */
    public static void statisticMessage(Context context, BaseMessage baseMessage, String eventId) {
        statisticMessage(context, baseMessage, eventId, false);
    }

    /**
     * Reports a message event from loose values with no instant or task-id gate; only type 0 is
     * dropped. messageId fills both TaskID and MessageID and is also passed as the task id, and
     * revokeType is added only when non-empty.
     */
    public static void statisticMessage(Context context, String eventId, String messageId, int type, String appPackage,
            int channelType, String revokeType) {
        if (type == 0) {
            return;
        }
        HashMap hashMap = new HashMap();
        hashMap.put(TASK_ID, messageId);
        hashMap.put("AppPackage", appPackage);
        hashMap.put("MessageType", getMessageTypeString(type));
        hashMap.put("MessageID", messageId);
        hashMap.put("channelType", Integer.toString(channelType));
        if (!TextUtils.isEmpty(revokeType)) {
            hashMap.put("revokeType", revokeType);
        }
        OplusStatistics.onCommon(context, "10002", eventId, appPackage, messageId, getMessageTypeString(type), messageId, hashMap, true, channelType);
        if (Logger.isDebug()) {
            Logger.log("client", "statistic message--logTag:10002,eventId:" + eventId + ",logMap:" + ((String) null));
        }
    }

    /**
     * Forwards with no extra map.
     */
    public static void statisticMessage(Context context, BaseMessage baseMessage, String eventId, boolean asInstant) {
        statisticMessage(context, baseMessage, eventId, asInstant, null);
    }

    /**
     * Forwards with asInstant false and the caller's extra entries.
     */
    public static void statisticMessage(Context context, BaseMessage baseMessage, String eventId, Map<String, String> map) {
        statisticMessage(context, baseMessage, eventId, false, map);
    }

    /**
     * Forwards with style -1.
     */
    public static void statisticMessage(Context context, BaseMessage baseMessage, String eventId, boolean asInstant,
            Map<String, String> map) {
        statisticMessage(context, baseMessage, eventId, asInstant, map, -1);
    }

    /**
     * General message reporter that the shorter overloads lead to. It logs and returns when the
     * message is null or fails the gate, builds the shared keys, adds type-specific keys, merges
     * the caller's map last and picks the log tag from the event id.
     */
    public static void statisticMessage(Context context, BaseMessage baseMessage, String eventId, boolean asInstant,
            Map<String, String> map, int style) {
        String messageId;
        if (baseMessage == null) {
            Logger.log("statisticMessage : message is null");
            return;
        }
        // When neither asInstant nor the message's own flag marks it instant, a non-empty task id
        // is required; otherwise the instant-upload switch decides. Example: asInstant true for a
        // non-instant message with task id "t1" is still dropped when instant upload is disabled.
        if (!asInstant && !baseMessage.isInstant()) {
            if (TextUtils.isEmpty(baseMessage.getTaskId())) {
                Logger.log("statisticMessage : message.getTaskID() is null");
                return;
            }
        } else if (!ConfigManager.getInstance().getUploadConfig().isInstantUploadEnabled()) {
            Logger.log("statisticMessage : isInstantMessageStatUpload is false");
            return;
        }
        HashMap hashMap = new HashMap();
        hashMap.put(TASK_ID, "" + baseMessage.getTaskId());
        hashMap.put("AppPackage", baseMessage.getAppPackage());
        hashMap.put("MessageType", getMessageTypeString(baseMessage.getType()));
        hashMap.put("channelType", Integer.toString(baseMessage.getChannelType()));
        if (baseMessage instanceof NotificationMessage) {
            messageId = ((NotificationMessage) baseMessage).getMessageId();
            hashMap.put("MessageID", messageId);
        } else {
            messageId = null;
        }
        // A voice error code of 0 is left out, so voice_error_code appears only for non-zero
        // codes.
        if (baseMessage instanceof VoiceMessage) {
            int errorCode = ((VoiceMessage) baseMessage).getErrorCode();
            if (errorCode != 0) {
                hashMap.put(VOICE_ERROR_CODE, errorCode + "");
            }
        }
        if (baseMessage instanceof ChannelMessage) {
            hashMap.put("channel_id", ((ChannelMessage) baseMessage).getChannelId());
        }
        // Merged after every built-in key so caller entries override them.
        splitLogMap(hashMap, map);
        // The multi_image_notification_not_display event goes out under tag "10012"; every other
        // event id uses "10002".
        String logTag = "multi_image_notification_not_display".equals(eventId) ? "10012" : "10002";
        String appPackage = baseMessage.getAppPackage();
        String taskId = baseMessage.getTaskId();
        OplusStatistics.onCommon(context, logTag, eventId, appPackage, messageId, getMessageTypeString(baseMessage.getType()), taskId, hashMap, true, baseMessage.getChannelType());
        if (Logger.isDebug()) {
            Logger.log("client", "statistic message--logTag:10002,eventId:" + eventId + ",messageType:" + getMessageTypeString(baseMessage.getType()) + ",taskId:" + baseMessage.getTaskId());
        }
    }

    /**
     * Forwards with an empty revokeType, so no revokeType key is written.
     */
    public static void statisticMessage(Context context, BaseMessage baseMessage, String messageId, String eventId) {
        statisticMessage(context, baseMessage, messageId, eventId, "");
    }

    /**
     * baseMessage must be non-null, since its type is read with no null check; type 0 is dropped.
     */
    public static void statisticMessage(Context context, BaseMessage baseMessage, String messageId, String eventId,
            String revokeType) {
        if (baseMessage.getType() == 0) {
            return;
        }
        // An empty messageId is replaced: for type 4104 from the message's own id, which requires
        // such messages to be DataMessage for the cast to succeed, else from the task id. Example:
        // messageId "" with type 4098 and task id "t1" yields TaskID and MessageID both "t1".
        if (TextUtils.isEmpty(messageId)) {
            if (baseMessage.getType() == 4104) {
                messageId = ((DataMessage) baseMessage).getMessageId();
            } else {
                messageId = baseMessage.getTaskId();
            }
        }
        HashMap hashMap = new HashMap();
        // The resolved id fills TaskID and MessageID and is also passed to onCommon as both
        // message id and task id.
        hashMap.put(TASK_ID, messageId);
        hashMap.put("AppPackage", baseMessage.getAppPackage());
        hashMap.put("MessageType", getMessageTypeString(baseMessage.getType()));
        hashMap.put("MessageID", messageId);
        hashMap.put("channelType", Integer.toString(baseMessage.getChannelType()));
        if (!TextUtils.isEmpty(revokeType)) {
            hashMap.put("revokeType", revokeType);
        }
        if (baseMessage instanceof ChannelMessage) {
            hashMap.put("channel_id", ((ChannelMessage) baseMessage).getChannelId());
        }
        OplusStatistics.onCommon(context, "10002", eventId, baseMessage.getAppPackage(), messageId, getMessageTypeString(baseMessage.getType()), messageId, hashMap, true, baseMessage.getChannelType());
        if (Logger.isDebug()) {
            Logger.log("client", "statistic message--logTag:10002,eventId:" + eventId + ",logMap:" + ((String) null));
        }
    }

    /**
     * Reports one event for a message and the ids it revoked; revokedIds must be non-null, and
     * nothing is sent when the message is null or the list is empty.
     */
    public static void statisticMessage(Context context, BaseMessage baseMessage, List<String> revokedIds, String eventId) {
        if (baseMessage != null && !revokedIds.isEmpty()) {
            // Same instant-or-task-id gate as statisticMessageArrive.
            if (baseMessage.isInstant()) {
                if (!ConfigManager.getInstance().getUploadConfig().isInstantUploadEnabled()) {
                    return;
                }
            } else if (TextUtils.isEmpty(baseMessage.getTaskId())) {
                return;
            }
            HashMap hashMap = new HashMap();
            hashMap.put(TASK_ID, "" + baseMessage.getTaskId());
            hashMap.put("AppPackage", baseMessage.getAppPackage());
            hashMap.put("MessageType", getMessageTypeString(baseMessage.getType()));
            hashMap.put("channelType", Integer.toString(baseMessage.getChannelType()));
            StringBuilder builder = new StringBuilder();
            // Joins the ids with commas and no trailing separator: ["a","b","c"] becomes "a,b,c",
            // and a single id is written alone.
            for (int i = 0; i < revokedIds.size(); i++) {
                builder.append(revokedIds.get(i));
                if (i < revokedIds.size() - 1) {
                    builder.append(",");
                }
            }
            hashMap.put("revoked_message_id", builder.toString());
            String messageId = null;
            if (baseMessage instanceof NotificationMessage) {
                messageId = ((NotificationMessage) baseMessage).getMessageId();
                hashMap.put("MessageID", messageId);
            }
            if (baseMessage instanceof ChannelMessage) {
                hashMap.put("channel_id", ((ChannelMessage) baseMessage).getChannelId());
            }
            String appPackage = baseMessage.getAppPackage();
            String taskId = baseMessage.getTaskId();
            OplusStatistics.onCommon(context, "10002", eventId, appPackage, messageId, getMessageTypeString(baseMessage.getType()), taskId, hashMap, true, baseMessage.getChannelType());
            if (Logger.isDebug()) {
                Logger.log("client", "statistic message--logTag:10002,eventId:" + eventId + ",messageId:" + messageId + ",logMap" + hashMap);
            }
        }
    }

    /**
     * Maps each numeric message type in the switch to its label; any other value, such as 0 or
     * 4100, yields the empty string, which then goes into MessageType as is.
     */
    public static String getMessageTypeString(int type) {
        switch (type) {
            case 4098:
                return MESSAGE_TYPE_APP;
            case 4099:
                return MESSAGE_TYPE_P2P;
            case 4103:
                return MESSAGE_TYPE_SPT_DATA;
            case 4104:
                return "spt_notification";
            case 4106:
                return "sms_data";
            case 4108:
                return MESSAGE_TYPE_SPT_REVOKE;
            case 4109:
                return "spt_voice";
            case 4110:
                return MESSAGE_TYPE_SPT_BADGE;
            case 4097:
                return "notification";
            default:
                return "";
        }
    }
}
