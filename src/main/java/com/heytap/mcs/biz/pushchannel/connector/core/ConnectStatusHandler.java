/*
 * Implements the NettyEventListener callbacks and turns channel events into calls on a
 * ConnectorEventHandler and a MessageConsumer. Decoded MQTT messages pass through onMessageRead to
 * dispatchMessage. dispatchMessage sends CONNACK to handleConnAck, PUBLISH to the consumer and
 * PINGRESP to the heartbeat-success callback. The ChannelHandlerContext saved in onChannelActive
 * is the shared state: isChannelConnected reads it, and inactivity, exceptions and heartbeat
 * failures all clear it through closeChannel.
 */
package com.heytap.mcs.biz.pushchannel.connector.core;

import android.content.Context;
import android.os.Handler;

import app.launch.DebugLog;
import app.log.McsLog;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.push.codec.mqtt.MqttConnAckVariableHeader;
import com.heytap.push.codec.mqtt.MqttFixedHeader;
import com.heytap.push.codec.mqtt.MqttMessage;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import modeswitch.McsDebugger;

/**
 * The callback for long-link management.
 *
 */
public class ConnectStatusHandler implements NettyEventListener, NettyEventListener.ResponseListener {
    private final static boolean ENABLED = false;
    private final ConnectorEventHandler statusListener;
    private final MessageConsumer messageListener;
    private final Context context;
    /**
     * Any message with what 1 still queued on this Android handler is dropped as soon as a channel
     * becomes active.
     */
    private final Handler handler;
    private final String TAG = "Connect_" + ConnectStatusHandler.class.getSimpleName();
    /**
     * Guards channelContext during close and the active check. The field is read once without the
     * lock and checked again inside it.
     */
    private final Object lock = new Object();
    /** the channel handler context  */
    private ChannelHandlerContext channelContext;

    public ConnectStatusHandler(Context context, MessageConsumer messageListener, ConnectorEventHandler statusListener, Handler handler) {
        this.messageListener = messageListener;
        this.context = context;
        this.statusListener = statusListener;
        this.handler = handler;
    }

    /**
     * Only messages whose decoder result is finished are passed on. A null message, a null decoder
     * result or an unfinished decode is dropped after logging. The heartbeat flag and last send
     * time are not used here.
     */
    @Override
    public void onMessageRead(ChannelHandlerContext ctx, Object msg, boolean needCallHeartBeatChannelRead, long lastHeartBeatSendTime) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsDebugger.putStatus("client", "push service receive message from server...");
            McsLog.debugLogTagged(TAG, "onChannelRead() will read message info from server .");
        }
        if (msg == null) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsDebugger.putStatus("client", "push service receive message is null,fail!");
                McsLog.debugLogTagged(TAG, "onChannelRead() but msg is null ! will return .");
            }
            return;
        }


        // The cast assumes only MqttMessage objects arrive here; any other type would throw
        // ClassCastException.
        MqttMessage mqttMessage = (MqttMessage) msg;
        if (mqttMessage.decoderResult() == null) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsDebugger.putStatus("client", "push service receive message decoderResult is null, error!");
                McsLog.debugLogTagged(TAG, "onChannelRead() but decoderResult() is null .");
            }
            return;
        }

        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "channelRead----receive message" + "--" + "isSuccess:" + mqttMessage.decoderResult().isSuccess() + "," + "isFinished:" + mqttMessage.decoderResult().isFinished() + "," + "message:" + mqttMessage.decoderResult());
        }

        // A finished result can also be a failed decode, since isSuccess is not checked before
        // dispatch.
        if (mqttMessage.decoderResult() != null && mqttMessage.decoderResult().isFinished()) {
            dispatchMessage(mqttMessage);
            return;
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "mqttMessage is not valid and will return .");
        }
    }

    /**
     * This only closes and drops the stored context; statusListener is not notified here.
     */
    @Override
    public void onChannelInactive(ChannelHandlerContext ctx) {
        closeChannel();
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "onChannelInactive -- connect closed!!!");
            McsDebugger.putStatus("client", "channelInactive, long connect closed");
        }
    }

    /**
     * Closes the channel first, then reports based on needHeartBeat. When it is true (fewer than
     * three consecutive timeouts, as counted by the heartbeat task), the failure goes to
     * onChannelInactive. When it is false, it goes to onConnectException with code 6. Because
     * closeChannel runs first, the channelContext passed to the listener is already null.
     */
    @Override
    public void onHeartBeatSendFailed(long lastHeartBeatSendTime, boolean needHeartBeat) {
        closeChannel();

        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "onHeartBeatSendFailed time :" + lastHeartBeatSendTime + " need heartBeat ：" + needHeartBeat);
        }
        if (needHeartBeat) {
            if (statusListener != null) {
                statusListener.onChannelInactive(channelContext);
            }
        } else {
            if (statusListener != null) {
                statusListener.onConnectException(channelContext, "connectExceptionChannelCaught", "heartBeat time out for three times", 6);
            }
        }

    }

    @Override
    public void onChannelActive(ChannelHandlerContext ctx) {
        // Pending handler messages with what 1 are removed before the new context is stored.
        if (handler != null) {
            handler.removeMessages(1);
        }
        // Storing the context is what lets isChannelConnected and closeChannel act on this
        // channel.
        this.channelContext = ctx;

        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "onChannelActive() -- channelActive will send message");
            McsDebugger.putStatus("client", "channelActive, will send connect message to server");
        }
        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "onChannelActive() begin : mChannelHandlerContext " + channelContext);
        }

        if (statusListener != null) {
            statusListener.onChannelActive(ctx);
        }
    }

    @Override
    public void onExceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // The exception is recorded in statistics after the channel closes; statusListener is not
        // told.
        closeChannel();
        if (McsLog.isLogOrHLogEnabled()) {
            McsDebugger.putStatus("client", "push service has exception:" + cause.getMessage());
            McsLog.debugLogTagged(TAG, "onExceptionCaught exceptionCaught--cause:" + cause.toString());
        }
        StatisticUtil.statisticConnectException(context, "connectExceptionChannelCaught", cause.toString());
    }

    /**
     * Double-checked close. The unlocked null test skips the lock when nothing is open. The locked
     * re-test stops two concurrent callers from closing the same context twice. Nulling the field
     * makes later isChannelConnected calls return false.
     */
    public void closeChannel() {
        if (channelContext != null) {
            synchronized (lock) {
                if (channelContext != null) {
                    channelContext.close();
                    channelContext = null;
                }
            }
        } else {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "close but mChannelHandlerContext is null.");
            }
        }
    }

    /**
     * Returns true only while a stored context has a channel that reports active. A missing
     * context, a missing channel or an exception from isActive gives false.
     */
    public boolean isChannelConnected() {
        boolean isChannelHasConnected = false;
        if (channelContext != null) {
            synchronized (lock) {
                if (channelContext != null && channelContext.channel() != null) {
                    Channel channel = channelContext.channel();
                    if (channel != null) {
                        try {
                            isChannelHasConnected = channel.isActive();
                        } catch (Exception e) {
                            if (McsLog.isLogEnabled()) {
                                McsLog.errorTagged(this.TAG, "Error happened in isChannelConnected() -- ");
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        if (McsLog.isLogEnabled()) {
            DebugLog.logFlag("channel has connected :", isChannelHasConnected);
        }
        return isChannelHasConnected;
    }

    /**
     * Maps the CONNACK return code to an int. Accepted and any unlisted code give 0, the standard
     * refusals give 1 to 5, and the extended refusals give 101 to 103. For example,
     * CONNECTION_REFUSED_SERVER_BUSY gives 101, which goes to onStateChanged, while 0 calls
     * onConnectSuccess.
     */
    public void handleConnAck(MqttMessage message) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "judgeConnectorStatus() begin ");
        }
        MqttConnAckVariableHeader connAckVariableHeader = (MqttConnAckVariableHeader) message.variableHeader();
        // A CONNACK without a variable header is ignored, so neither success nor failure is
        // reported.
        if (connAckVariableHeader == null) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "judgeConnectorStatus() but variableHeader is null .");
            }
            return;
        }
        int connAckCode = 0;
        switch (connAckVariableHeader.connectReturnCode()) {
            case CONNECTION_REFUSED_UNACCEPTABLE_PROTOCOL_VERSION:
                connAckCode = 1;
                break;
            // The default case sits mid-switch, but only codes not listed reach it, and they leave
            // connAckCode at 0, which counts as success.
            default:
                break;
            case CONNECTION_REFUSED_IDENTIFIER_REJECTED:
                connAckCode = 2;
                break;
            case CONNECTION_REFUSED_SERVER_UNAVAILABLE:
                connAckCode = 3;
                break;
            case CONNECTION_REFUSED_BAD_USER_NAME_OR_PASSWORD:
                connAckCode = 4;
                break;
            case CONNECTION_REFUSED_NOT_AUTHORIZED:
                connAckCode = 5;
                break;
            case CONNECTION_REFUSED_SERVER_BUSY:
                connAckCode = 101;
                break;
            case CONNECTION_REFUSED_REPEAT_CONNECTION:
                connAckCode = 102;
                break;
            case CONNECTION_REFUSED_IDENTIFIER_LOSE:
                connAckCode = 103;
        }

        // With no listener, the result is only logged.
        if (statusListener == null) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "judgeConnectorStatus() but mConnectStatusListener is null");
            }

        } else {
            if (connAckCode == 0) {
                statusListener.onConnectSuccess();
            } else {
                statusListener.onStateChanged(connAckCode);
            }

        }
    }

    /**
     * Routes by MQTT fixed-header type. Types other than CONNACK, PUBLISH and PINGRESP are
     * ignored, as is a message without a fixed header.
     */
    public void dispatchMessage(MqttMessage message) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "judgeHeartBeatOrConnectStatus() begin .");
        }
        MqttFixedHeader fixedHeader = message.fixedHeader();
        if (fixedHeader == null) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "judgeHeartBeatOrConnectStatus() but fixed header is null and will return.");
            }
            return;
        }

        switch (fixedHeader.messageType()) {
            case CONNACK:
                handleConnAck(message);
                break;
            case PUBLISH:
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLogTagged(TAG, "judgeHeartBeatOrConnectStatus() PUBLISH: will call onMessageReceive()");
                }
                if (messageListener != null) {
                    messageListener.onMessage(message);
                }
                break;
            default:
                break;
            // A ping response is reported to the status listener as heartbeat success.
            case PINGRESP:
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLogTagged(TAG, "judgeHeartBeatOrConnectStatus() PINGRESP: will call onHeartBeatSuccess()");
                }
                if (statusListener != null) {
                    statusListener.onHeartBeatSuccess();
                }
        }

    }


}
