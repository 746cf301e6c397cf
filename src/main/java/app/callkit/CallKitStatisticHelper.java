/*
 * Builds the statistic parameter map for a CallKit message and reports callback, notify and
 * broadcast-outcome events through StatisticUtil. Every report starts from a fresh HashMap filled
 * by fillStatisticParams, so all events share the message id, path type, package name and
 * message-type keys. reportAll instead triggers three SptDataMessageProcessor checks in a fixed
 * order.
 */
package app.callkit;

import android.content.Context;

import app.log.McsLog;

import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.model.message.CallKitMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 用于统计 CallKit 数据消息的上报
 */
public class CallKitStatisticHelper {
    /**
     * 日志标签
     */
    public static final String TAG = "CallkitStatisticHelper";

    public static final String DATA_MESSAGE_TYPE = "CallKitDataMessage";

    /**
     * 上报参数的 key
     */
    public static final String KEY_MESSAGE_ID = "message_id";
    public static final String KEY_PATH_TYPE = "message_path_type";
    public static final String KEY_PACKAGE_NAME = "app_package_name";
    public static final String KEY_FAILED_TYPE = "failed_type";
    public static final String KEY_MESSAGE_TYPE = "message_type";

    /**
     * 依次调用 SptDataMessageProcessor 的各项统计
     */
    public static void reportAll(Context context, CallKitMessage message) {
        // Any value these checks return is discarded; they run only for what they do themselves.
        SptDataMessageProcessor.isAssociateStartAllowed(context, message);
        SptDataMessageProcessor.isInDozeWhiteList(context, message);
        SptDataMessageProcessor.isAppFrozen(context, message);
    }

    /**
     * 构造统计参数的实用方法
     */
    public static void fillStatisticParams(Map<String, String> params, CallKitMessage message) {
        params.put(KEY_MESSAGE_ID, message.globalId);
        // The path type value is the message's client version string.
        params.put(KEY_PATH_TYPE, message.getClientVersion());
        String packageName = message.getAppId();
        params.put(KEY_PACKAGE_NAME, packageName);
        // The numeric message kind is turned into its text form before it is stored.
        String type = StatisticUtil.getMessageTypeString(message.getMessageKind());
        params.put(KEY_MESSAGE_TYPE, type);
    }

    /**
     * 上报指定消息的业务方回调事件
     */
    public static void reportCallbackEvent(Context context, CallKitMessage message) {
        Map<String, String> statisticParams = new HashMap<>();
        fillStatisticParams(statisticParams, message);
        // Callback and notify events go through statisticEventApp, while broadcast outcomes use
        // statisticEventMessage.
        StatisticUtil.statisticEventApp(context, "push_callkit_callback", statisticParams);
    }

    /**
     * 上报指定消息的通知 CallKit 事件
     */
    public static void reportNotifyEvent(Context context, CallKitMessage message) {
        Map<String, String> statisticParams = new HashMap<>();
        fillStatisticParams(statisticParams, message);
        StatisticUtil.statisticEventApp(context, "push_callkit_notify", statisticParams);
    }

    /**
     * 用于上报 CallKit 广播结果
     */
    public static void reportBroadcastResult(Context context, CallKitMessage message, boolean isWorkable) {
        Map<String, String> statisticParams = new HashMap<>();
        fillStatisticParams(statisticParams, message);
        // Success adds failed_type 0 and reports push_broadcast. Failure reports push_no_broadcast
        // with no_show_type set to app_not_support_callkit and no failed_type key. In both cases
        // the log line is built only when logging is enabled.
        if (isWorkable) {
            statisticParams.put(KEY_FAILED_TYPE, "0");
            StatisticUtil.statisticEventMessage(context, "push_broadcast", statisticParams);
            if (McsLog.isLogEnabled())
                StringLogAppender.appendAndLog(new StringBuilder("CallKit Service workable, reported push_broadcast, globalId="), message.globalId, TAG);
        } else {
            statisticParams.put("no_show_type", "app_not_support_callkit");
            StatisticUtil.statisticEventMessage(context, "push_no_broadcast", statisticParams);
            if (McsLog.isLogEnabled())
                StringLogAppender.appendAndLog(new StringBuilder("CallKit Service not workable, reported push_no_broadcast, globalId="), message.globalId, TAG);
        }
    }
}
