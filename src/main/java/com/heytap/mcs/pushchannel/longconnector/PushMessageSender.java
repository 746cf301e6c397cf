/*
 * Builds MQTT messages by type and writes them to the Netty channel context of the PushClient it
 * wraps. Both public send entry points pass the current maximum message id to the synchronized
 * doSendMessage. That method checks the connection, builds the message, and writes it. PINGREQ
 * notifies the optional HeartBeatListener before writing and gets no completion listener. Every
 * other write gets a listener: on failure it tells ClientManager according to ackType, and on the
 * third failure in a row it reports a connect exception.
 */
package com.heytap.mcs.pushchannel.longconnector;

import com.heytap.mcs.McsApplication;
import com.heytap.mcs.client.ClientManager;
import com.heytap.mcs.log.ClientLog;
import com.heytap.mcs.log.Logger;
import com.heytap.mcs.pushchannel.longconnector.core.PushClient;
import com.heytap.mcs.statistics.storage.PreferenceHandler;
import com.heytap.push.codec.mqtt.MqttMessage;
import com.heytap.push.codec.mqtt.MqttMessageType;
import com.heytap.push.codec.mqtt.MqttVersion;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;

import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageSender {

    private static final String logTag = "Debug_" + PushMessageSender.class.getSimpleName();
    /**
     * Counts failed non-ping writes in a row and resets to 0 on any success. It is changed in
     * completion callbacks, not inside the synchronized body of doSendMessage.
     */
    private int failCount = 0;
    private final PushClient pushClient;

    /**
     * Optional. When null, pings are still written, just without notification.
     */
    private HeartBeatListener heartBeatListener;

    public PushMessageSender(final PushClient pushClient) {
        this.pushClient = pushClient;
    }


    /**
     * Passes null params, so PUBLISH and PUBACK build no message through this path. Only CONNECT,
     * PINGREQ and DISCONNECT are actually written.
     */
    public void sendMessage2(final MqttMessageType type) {
        sendMessageWithParams(type, null);
    }

    /**
     * Synchronized, so one instance builds and writes one message at a time. If the channel is not
     * connected, it reports exception code 6 and returns without building anything.
     */
    public synchronized void doSendMessage(final MqttMessageType type, final int messageId, final JSONObject params) {
        if (pushClient == null || !pushClient.isChannelConnected2()) {
            ClientLog.log("client", "push service send message fail, has't connected success!");
            if (pushClient != null) {
                pushClient.onConnectException("connectExceptionChannelCaught", "Write message to Server exception .", 6);
            }
            return;
        }

        MqttMessage message = null;
        boolean isHeartBeatTriggled = false;
        // One-element array so the anonymous listener can read a value assigned inside the switch.
        // 0 means no failure callback runs.
        final int[] ackType = {0};
        switch (type) {
            case CONNECT:
                message = MessageFactory.createConnectMessage(MqttVersion.MQTT_3_1_1, pushClient.getAesKey());
                ClientLog.log("client", "push service send CONNECT message");
                break;
            case PUBLISH:
                Logger.info("sendMessage-message PUBLISH:" + messageId + ",max:" + ClientManager.getInstance().getMaxMessageId());
                // With null params, or a missing key that throws the swallowed JSONException,
                // message stays null and only the "message is null" log runs.
                if (params != null) {

                    try {
                        int publishType = params.getInt("publishType");
                        switch (publishType) {
                            //异常上报
                            case 1:
                                int exceptionType = params.getInt("exceptionType");
                                message = MessageFactory.createExceptionMessage(messageId, ClientManager.getInstance().getMaxMessageId(), exceptionType);
                                ClientLog.log("client", "push service send PUBLISH message--type:" + exceptionType);
                                break;
                            //统计上报
                            case 2:
                                message = MessageFactory.createStatisticMessage();
                                ClientLog.log("client", "push service send PUBLISH message--type: statistic");
                                break;
                            //回复即时到达ack
                            case 3:
                                String id = params.getString("messageId");
                                String pkg = params.getString("pkg");
                                String appId = ClientManager.getInstance().getAppId(pkg, "");
                                // The ackType from params later selects the failure callback: 1, 2
                                // or 3 each map to one ClientManager method, and other values map
                                // to none.
                                ackType[0] = params.getInt("ackType");
                                message = MessageFactory.createInstantAckMessage(pkg, id, appId, ackType[0]);
                                ClientLog.log("client", "push service send PUBLISH message--type: instant ack, messageId:" + id + " ackType:" + ackType[0]);
                                break;

                            default:
                                break;
                        }
                    } catch (final JSONException e) {
                    }
                }
                break;
            case PUBACK:
                // Set before the check, so it only matters when the PUBACK is actually built and
                // written.
                ackType[0] = 3;
                if (params != null && params.has("channelId")) {
                    Logger.info("sendMessage-message PUBACK:" + messageId + ",max:" + ClientManager.getInstance().getMaxMessageId());
                    try {
                        // The cast keeps the low 16 bits, so a channelId of 40000 arrives as
                        // -25536.
                        message = MessageFactory.createPubAckMessage(messageId, (short) params.getInt("channelId"));
                        ClientLog.log("client", "push service send PUBACK message:" + params);
                    } catch (final JSONException e) {
                        Logger.d(logTag, "sendMessage() exception happened : " + e.getMessage());

                    }
                }
                break;
            case PINGREQ:
                message = MessageFactory.createPingReqMessage();
                // 新增一次ping的统计
                int count = PreferenceHandler.getInt(McsApplication.getAppContext(), "heart_count");
                PreferenceHandler.setInt(McsApplication.getAppContext(), "heart_count", count + 1);

                ClientLog.log("client", "push service send PINGREQ message...");
                isHeartBeatTriggled = true;
                break;
            case DISCONNECT:
                message = MessageFactory.createDisconnectMessage();
                ClientLog.log("client", "push service send DISCONNECT message...");
                break;
            default:
                ClientLog.log("client", "push service send fail，unknown[" + type + "]");
                // Only the five listed types are supported; any other type throws after logging.
                throw new IllegalArgumentException("unknown message type: " + type);
        }

        Logger.d(logTag, "Send message after created messages .");
        if (message != null) {
            Logger.d(logTag, "Message is not null and will call push write .");
            final ChannelHandlerContext ctx = pushClient.getChannelContext();
            if (ctx == null) {
                Logger.d(logTag, "Channel Context is null in pushClient , and will return");
                pushClient.onConnectException("connectExceptionChannelCaught", "channel context is null in push client.", 6);
                return;
            }
            try {
                // The listener gets the start time just before the write, so timing measured from
                // it includes the write.
                if (isHeartBeatTriggled && heartBeatListener != null) {
                    Logger.d(logTag, "Will push heartBeat , and will trigger time out task .");
                    heartBeatListener.onHeartBeat(ctx, System.nanoTime());
                } else {
                    Logger.d(logTag, "isHeartBeatTriggled : " + isHeartBeatTriggled + " heartBeatListener is null :" +(heartBeatListener == null));
                }
                final ChannelFuture future = ctx.writeAndFlush(message);
                // Ping writes get no listener, so their failures are neither counted in failCount
                // nor passed to ClientManager.
                if (!isHeartBeatTriggled) {
                    future.addListener(new ChannelFutureListener() {
                        @Override
                        public void operationComplete(final ChannelFuture future) throws Exception {
                            if (future.isSuccess()) {
                                failCount = 0;
                                Logger.trace("sendMessage---type:" + type + ",messageId:" + messageId + ",param:" + params
                                        + ", writeAndFlush operationComplete success");
                                ClientLog.log("client",
                                        "push service send message success--" + type + "[" + messageId + "]");
                            } else {
                                Logger.trace("sendMessage---type:" + type + ",messageId:" + messageId + ",param:" + params
                                        + ", writeAndFlush operationComplete fail");
                                ClientLog.log("client",
                                        "push service send message fail--:" + type + "[" + messageId + "]");
                                if (ackType[0] == 1) {
                                    ClientManager.getInstance().onAckType1SendFailed(params);
                                } else if (ackType[0] == 2) {
                                    ClientManager.getInstance().onAckType2SendFailed(params);
                                } else if (ackType[0] == 3) {
                                    ClientManager.getInstance().onPubAckSendFailed(params);
                                }
                                // The post-increment compares the old value: the first failure
                                // checks 0>1 and the second checks 1>1, both false. The third
                                // checks 2>1, so it resets the count and reports exception code 6.
                                if (failCount++ > 1) {
                                    failCount = 0;
                                    pushClient.onConnectException("connectExceptionChannelCaught", "Write message to Server exception .", 6);
                                }
                            }
                        }
                    });
                }
            } catch (final RejectedExecutionException e) {
                Logger.e(logTag, "sendMessage--RejectedExecutionException:" + e);
            }
        } else {
            ClientLog.log("client", "push send message fail ,message is null");
        }
    }

    /**
     * The message id is always the current maximum from ClientManager, including for PUBACK and
     * PUBLISH.
     */
    public void sendMessageWithParams(final MqttMessageType type, final JSONObject params) {
        doSendMessage(type, ClientManager.getInstance().getMaxMessageId(), params);
    }


    public void setHeartBeatListener(HeartBeatListener heartBeatListener) {
        this.heartBeatListener = heartBeatListener;
    }

    /**
     * Receives the channel context and a System.nanoTime start stamp for each ping about to be
     * written.
     */
    public interface HeartBeatListener{
         void onHeartBeat(final ChannelHandlerContext ctx, final long beginTimeNanos);
    }
}
