/*
 * Builds MQTT messages for push-channel events and hands them to a ConnectManagerProxy. Ping and
 * disconnect go through sendMessage with codes 1 and 2, while acks and publishes go through write
 * with codes 3 or 4 and the shared SendState callback. Callers describe a publish in a JSONObject
 * whose publishType picks the factory method; a missing key or an unhandled type leaves the
 * message null, which is only logged. Before each write the sender stores a type and the payload
 * in SendState, whose onResult later passes that payload to ClientManager based on the result code
 * and type.
 */
package com.heytap.mcs.biz.pushchannel.connector.core;

import android.text.TextUtils;

import app.push.whitelist.ClientManager;
import com.heytap.mcs.config.runtime.NetWorkStatusTimeLineInfo;
import com.heytap.mcs.config.runtime.RuntimeStatusConfigMMKVManager;
import com.heytap.mcs.taldalor.mmkv.OplusConfigStore;
import com.heytap.push.codec.mqtt.MqttMessage;
import com.heytap.push.codec.mqtt.MqttPubAckMessage;
import connect2.MqttMessageFactory;
import app.push.dispatch2.MessageManager;
import app.log.McsLog;
import modeswitch.McsDebugger;
import taldalor.api.RegisterCache;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSender {

    public static final String TAG = "Connect_".concat(MessageSender.class.getSimpleName());
    /**
     * Every send goes through this proxy: sendMessage for ping and disconnect, and write for acks
     * and publishes that need a result callback.
     */
    public final ConnectManagerProxy connection;
    /**
     * One callback object is shared by all writes from this sender, so its type and payload hold
     * whatever the most recent write set.
     */
    public final SendState state;

    public MessageSender(ConnectManagerProxy proxy) {
        this.connection = proxy;
        this.state = new SendState();
    }

    /**
     * Type 3 with write code 3 is the same pairing sendPubAckMessage uses, so a result of either 3
     * or 4 makes onResult pass this payload to setHeartbeatJson.
     */
    public void sendMessageWithState(MqttMessage message, JSONObject payload) {
        state.setType(3);
        state.setPayload(payload);
        connection.write(message, 3, state);
    }

    public void sendDisconnectMessage() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "sendDisConnectMessage()");
            McsDebugger.putStatus("client", "push service send DISCONNECT message...");
        }

        // A null factory result is only logged; nothing is sent and the caller is not told.
        MqttMessage message = MqttMessageFactory.createDisconnectMessage();
        if (message == null) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "sendDisConnectMessage() but message is null .");
                McsDebugger.putStatus("client", "push send message fail ,message is null");
            }
        } else {
            this.connection.sendMessage(message, 2);
        }
    }

    /**
     * Packs the ack into a publishType 3 payload for sendInstantPublish, where extra takes the
     * place of the registration id that sendPublishMessage looks up. No userId is put because that
     * path never reads one.
     */
    public void sendInstantAckMessage(short channelId, String messageId, String pkg, int ackType, String extra) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "sendInstantAckMessage() ");
        }
        JSONObject payload = new JSONObject();
        try {
            payload.put("channelId", channelId);
            payload.put("publishType", 3);
            payload.put("messageId", messageId);
            payload.put("pkg", pkg);
            payload.put("ackType", ackType);
        } catch (JSONException e) {
        }
        // The message count comes from MessageManager's cached count, unlike sendChannelPublish,
        // which uses ClientManager's pending count.
        sendInstantPublish(MessageManager.getInstance().getCachedCount(), payload, extra);
    }

    /**
     * 发送 ping 消息
     */
    public void sendPingReqMessage(int type) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "sendPingReqMessage() begin");
        }
        //记录心跳时间点
        NetWorkStatusTimeLineInfo.getInstance().onHeartBeat();
        MqttMessage message = MqttMessageFactory.createPingReqMessage();
        // heart_count goes up by one on every call, including when the message is null; for
        // example, a stored 5 becomes 6.
        int pushHeart = OplusConfigStore.InstanceHolder.INSTANCE.getInt("heart_count", 0);
        OplusConfigStore.getInstance().putInt("heart_count", pushHeart + 1);
        if (McsLog.logEnabled) {
            McsDebugger.putStatus("client", "push service send PINGREQ message...");
            McsLog.debugTagged(TAG, "Send message after created messages .");
        }
        if (message == null) {
            if (McsLog.logEnabled) {
                McsDebugger.putStatus("client", "push send message fail ,message is null");
            }
        } else {
            try {
                String key = "";
                // -101 bumps heartbeat_wifi_count and -102 bumps heartbeat_data_count. Any other
                // type leaves the key empty, so neither counter changes.
                if (type == -101) {
                    key = "heartbeat_wifi_count";
                } else if (type == -102) {
                    key = "heartbeat_data_count";
                }
                if (!TextUtils.isEmpty(key)) {
                    RuntimeStatusConfigMMKVManager.getInstance().incrementCount(key);
                }
            } catch (Exception e) {
            }
            // The ping goes out without a write callback, so SendState keeps its previous type and
            // payload.
            this.connection.sendMessage(message, 1);
        }
    }


    /**
     * 发送回执消息
     */
    public void sendPubAckMessage(int messageCount, JSONObject payload) {
        // Stays null unless the payload has channelId, so a null or channel-less payload sends
        // nothing.
        MqttPubAckMessage pubAckMessage = null;

        if (payload != null && payload.has("channelId")) {
            try {
                int channelId = payload.getInt("channelId");
                // channelId is read as an int and narrowed to short, which keeps only its low 16
                // bits; for example, 70000 becomes 4464.
                pubAckMessage = MqttMessageFactory.createPublishAckMessage(messageCount, (short) channelId);
                if (McsLog.isLogEnabled()) {
                    McsDebugger.putStatus("client", "push service send PUBACK message:" + payload.toString());
                    McsLog.debug("sendMessage-message PUBACK:" + messageCount + ",max:" + ClientManager.getInstance().getPendingMessageCount());
                }
            } catch (JSONException e) {
                // If channelId is not numeric, getInt throws, the ack stays null, and the send is
                // dropped after logging.
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, "sendMessage() exception happened : " + e.getMessage());
                }
            }
        }

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "Send message after created messages .");
        }

        if (pubAckMessage == null) {
            if (McsLog.logEnabled) {
                McsDebugger.putStatus("client", "push send message fail ,message is null");
            }
        } else {
            // Uses the same type-3 state as sendMessageWithState, so a result of 3 or 4 stores
            // this payload through setHeartbeatJson.
            this.state.setType(3);
            this.state.setPayload(payload);
            this.connection.write(pubAckMessage, 3, this.state);
        }

    }

    /**
     * 发送发布消息
     */
    public void sendPublishMessage(int messageCount, JSONObject payload) {
        // The single slot holds the ackType for instant acks and stays 0 for publishType 1 and 2.
        int[] ack = new int[]{0};
        if (McsLog.isLogEnabled()) {
            McsLog.debug("sendMessage-message PUBLISH:" + messageCount + ",max:" + ClientManager.getInstance().getPendingMessageCount());
        }

        MqttMessage publishMessage = null;

        // publishType 1 needs exceptionType, 2 reads nothing more, and 3 needs messageId, pkg,
        // userId and ackType. A missing key throws and leaves the message null, and any other
        // publishType also leaves it null.
        if (payload != null) {
            try {
                int publishType = payload.getInt("publishType");
                switch (publishType) {
                    case 1:
                        int exceptionType = payload.getInt("exceptionType");
                        publishMessage = MqttMessageFactory.createExceptionAckMessage(messageCount, ClientManager.getInstance().getPendingMessageCount(), exceptionType);
                        if (McsLog.logEnabled) {
                            McsDebugger.putStatus("client", "push service send PUBLISH message--type:" + exceptionType);
                        }
                        break;
                    case 2:
                        publishMessage = MqttMessageFactory.createDeviceStatisticsMessage();
                        if (McsLog.logEnabled) {
                            McsDebugger.putStatus("client", "push service send PUBLISH message--type: statistic");
                        }
                        break;
                    case 3:

                        String messageId = payload.getString("messageId");
                        String pkg = payload.getString("pkg");
                        int userId = payload.getInt("userId");

                        // The registration id cached for this package and user is put into the
                        // instant ack.
                        String regId = RegisterCache.getInstance().getRegId(pkg, "", userId);
                        ack[0] = payload.getInt("ackType");
                        publishMessage = MqttMessageFactory.createInstantMessageAckMessage(pkg, messageId, regId, ack[0]);
                        if (McsLog.logEnabled) {
                            McsDebugger.putStatus("client", "push service send PUBLISH message--type: instant ack, messageId:" + messageId + " ack[0]:" + ack[0]);
                        }
                }
            } catch (JSONException e) {
            }
        }

        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "Send message after created messages .");
        }

        // Parse failures were swallowed above, so this null check is what stops a bad payload from
        // being written.
        if (publishMessage == null) {
            if (McsLog.logEnabled) {
                McsDebugger.putStatus("client", "push send message fail ,message is null");
            }
        } else {
            // On a result of 4, onResult uses this type to store the payload: ackType 1 goes to
            // config, 2 to statistics and 3 to heartbeat, while 0 stores nothing. For example,
            // ackType 2 ends in setStatisticJson.
            this.state.setType(ack[0]);
            this.state.setPayload(payload);
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "Message is not null and will call push write .");
            }

            // Publishes use write code 4, while acks use 3.
            this.connection.write(publishMessage, 4, this.state);
        }

    }

    /**
     * The channel-only payload carries no publishType; it goes out as the channel's PUBACK, as the
     * same payload cached while disconnected does.
     */
    public void sendChannelPublish(short channelId) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("channelId", channelId);
        } catch (JSONException e) {
        }
        // The channel ack takes ClientManager's pending message count as its message count.
        sendPubAckMessage(ClientManager.getInstance().getPendingMessageCount(), payload);
    }

    /**
     * Mirrors the instant-ack branch of sendPublishMessage, but handles only publishType 3 and
     * needs no userId. It passes extra straight into the ack where that method uses the cached
     * registration id, and any other publishType or a missing key sends nothing.
     */
    public void sendInstantPublish(int messageCount, JSONObject payload, String extra) {
        int[] ack = new int[]{0};
        // This entry log is gated by isLogOrHLogEnabled, while the status logs below check
        // logEnabled.
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLog("sendMessage-message PUBLISH:" + messageCount + ",max:" + ClientManager.getInstance().getPendingMessageCount());
        }

        MqttMessage publishMessage = null;

        if (payload != null) {
            try {
                int publishType = payload.getInt("publishType");
                switch (publishType) {
                    case 3:

                        String messageId = payload.getString("messageId");
                        String pkg = payload.getString("pkg");

                        ack[0] = payload.getInt("ackType");
                        publishMessage = MqttMessageFactory.createInstantMessageAckMessage(pkg, messageId, extra, ack[0]);
                        if (McsLog.logEnabled) {
                            McsDebugger.putStatus("client", "push service send PUBLISH message--type: instant ack, messageId:" + messageId + " ack[0]:" + ack[0]);
                        }
                }
            } catch (JSONException e) {
            }
        }

        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "Send message after created messages .");
        }

        if (publishMessage == null) {
            if (McsLog.logEnabled) {
                McsDebugger.putStatus("client", "push send message fail ,message is null");
            }
        } else {
            // Routes the same way as sendPublishMessage: if the write reports result 4, ackType
            // picks the ClientManager setter.
            this.state.setType(ack[0]);
            this.state.setPayload(payload);
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "Message is not null and will call push write .");
            }

            this.connection.write(publishMessage, 4, this.state);
        }

    }

    /**
     * Keeps the last type and payload so that ClientManager can be handed the payload once the
     * connection reports a write result.
     */
    public static class SendState implements WriteCallback {

        public JSONObject payload;

        public int type = 0;

        public SendState() {
        }

        @Override
        public void onResult(int result, Object data) {
            // Result 3 stores the payload as heartbeat JSON whatever the type, result 4 routes by
            // type, and any other result leaves ClientManager untouched.
            if (result == 3) {
                ClientManager.getInstance().setHeartbeatJson(this.payload);
            } else if (result == 4) {
                // hand the payload back according to the type set before the write
                switch (this.type) {
                    case 1:
                        ClientManager.getInstance().setConfigJson(this.payload);
                        break;
                    case 2:
                        ClientManager.getInstance().setStatisticJson(this.payload);
                        break;
                    case 3:
                        ClientManager.getInstance().setHeartbeatJson(this.payload);
                        break;
                    // Type 0, which exception and statistics publishes leave set, ends here and
                    // stores nothing.
                    default:
                }
            }

        }

        public void setType(int type) {
            this.type = type;
        }

        public void setPayload(JSONObject payload) {
            this.payload = payload;
        }
    }
}
