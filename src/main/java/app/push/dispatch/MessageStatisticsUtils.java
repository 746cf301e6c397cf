/*
 * Packs app id, package name, message id, message type and path type into a string map, logs it,
 * and reports it as one transmit event to the statistics agent.
 */
package app.push.dispatch;

import java.util.HashMap;

import app.context.AppContextHolder;
import app.log3.Logger2;
import com.heytap.mcs.biz.statistics.agent.AgentManager;

/**
 * 消息统计工具类
 * 用于统计和上报透传消息的相关数据
 */
public class MessageStatisticsUtils {
    public static final String TAG = "MessageStatisticsUtils";
    // 应用ID
    public static String keyAppID = "app_id";
    // 包名
    public static String keyPkgName = "package_name";
    // 消息ID
    public static String keyMsgID = "message_id";
    // 消息类型
    public static String keyMsgType = "message_type";

    // 事件ID
    public static final String EVENT_ID = "10001";
    // 透传消息事件
    public final static String welsaRia_DataMsg_transmit = "push_transmit";

    /**
     * 上报透传消息统计数据
     *
     * @param appID       应用ID
     * @param pkgName     包名
     * @param msgID       消息ID
     * @param msgType     消息类型
     * @param messageType 消息路径类型
     */
    public static void uploadSptMessageStatistics(String appID, String pkgName, String msgID, String msgType, String messageType) {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put(keyAppID, appID);
        dataMap.put(keyPkgName, pkgName);
        dataMap.put(keyMsgID, msgID);
        dataMap.put(keyMsgType, msgType);
        // This key is a literal, unlike the other four, which come from public static fields.
        dataMap.put("message_path_type", messageType);
        Logger2.debugWithTag(TAG, "uploadSptMessageStatisticsData data = " + dataMap);
        // Sent under the fixed event id with the transmit event name as the event label.
        AgentManager.getInstance().track(AppContextHolder.getContext(), EVENT_ID, welsaRia_DataMsg_transmit, dataMap);
    }
}
