/*
 * Builds a flat string map for each message outcome and sends it through track. track logs the map
 * and passes it to AgentManager under one event id, with one of two event names. Drops of a
 * BaseMessage go through the raw drop report with the origin type set to "welsaria". Messages
 * known only by their fields can be reported raw with any origin. The channel byte is written as
 * its decimal text.
 */
package report;

import com.heytap.mcs.biz.statistics.agent.AgentManager;
import com.heytap.onepush.message.bean.BaseMessage;

import java.util.HashMap;

import app.context.AppContextHolder;
import app.log3.Logger2;

/**
 * Reports what became of each message from the long connection: dropped, with the reason, or
 * handed to its handler, with the outcome.
 */
public final class OpushMessageReporter {

    public static final String TAG = "OpushMessageReporter";
    /**
     * Both events share this id; the event name tells them apart.
     */
    public static final String EVENT_ID = "10001";
    public static final String EVENT_DROPPED = "push_message_dropped";
    public static final String EVENT_HANDLED = "push_message_handled";

    public static void reportRawMessageDropped(String appId, String pkgName, String msgId, String originType,
            String messageType, String reason, byte channel) {
        HashMap<String, String> data = new HashMap<>();
        data.put("app_id", appId);
        data.put("package_name", pkgName);
        data.put("message_id", msgId);
        data.put("origin_type", originType);
        data.put("message_type", messageType);
        data.put("reason", reason);
        data.put("channel", String.valueOf(channel));
        track(EVENT_DROPPED, data);
    }

    public static void reportMessageDropped(BaseMessage message, String reason, byte channel) {
        // On this path origin_type is always "welsaria", and the message type number becomes text.
        reportRawMessageDropped(message.getAppId(), message.getAppPackage(), message.getMessageId(), "welsaria",
                String.valueOf(message.getMessageType()), reason, channel);
    }

    public static void reportHandleResult(BaseMessage message, byte channel, boolean success) {
        HashMap<String, String> data = new HashMap<>();
        data.put("app_id", message.getAppId());
        data.put("package_name", message.getAppPackage());
        data.put("message_id", message.getMessageId());
        data.put("message_type", String.valueOf(message.getMessageType()));
        data.put("channel", String.valueOf(channel));
        // The outcome is written as the text "true" or "false".
        data.put("result", String.valueOf(success));
        track(EVENT_HANDLED, data);
    }

    public static void track(String eventName, HashMap<String, String> data) {
        // The map is logged through HashMap's toString, so the order of its keys is not fixed.
        Logger2.debugWithTag(TAG, eventName + ": " + data);
        AgentManager.getInstance().track(AppContextHolder.getContext(), EVENT_ID, eventName, data);
    }
}
