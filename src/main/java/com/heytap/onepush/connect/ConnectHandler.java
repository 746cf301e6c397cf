/*
 * Netty duplex handler for one connection session. It checks each decoded MqttMessage and routes
 * it by fixed-header type: CONNACK becomes a converted return code passed to listener.onPublish,
 * PUBLISH becomes a NettyMessage passed to onMessageReceived, and PINGRESP goes to onDisconnect.
 * Channel lifecycle events go to the listener as well: active calls onFlush, inactive calls
 * onConnect, and exceptions call onConnectFailed. Every callback receives the same session.
 */
package com.heytap.onepush.connect;

import com.heytap.codec.omtt.MqttConnAckPayload;
import com.heytap.codec.omtt.MqttConnAckVariableHeader;
import com.heytap.codec.omtt.MqttConnectReturnCode;
import com.heytap.codec.omtt.MqttPublishVariableHeader2;
import com.heytap.push.codec.mqtt.MqttFixedHeader;
import com.heytap.push.codec.mqtt.MqttMessage;
import com.heytap.push.codec.mqtt.MqttMessageType;

import app.connection.ConnectAckPayload;
import app.connection.NettyMessage;
import app.log3.Logger2;
import app.push.ConsoleLog;
import frequencylimit.FrequencyLimiter;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;

import java.io.IOException;

/**
 * 描    述: 长连接消息处理
 */
public class ConnectHandler extends ChannelDuplexHandler {

    /**
     * Used as a 0xFF mask that turns a signed byte return code into the range 0 to 255.
     */
    public static final int MAX_PACKET_ID = 255;
    /** 日志标签 */
    public static final String TAG = "ConnectHandler";

    /** 连接相关事件监听 */
    public final ConnectEventHandler listener;
    /** 连接会话 */
    public final ConnectSession session;

    public ConnectHandler(ConnectEventHandler listener, ConnectSession session) {
        this.listener = listener;
        this.session = session;
    }

    /**
     * 转换错误码
     */
    public final int convertReturnCode(MqttConnectReturnCode returnCode) {
        // Codes the client knows map to fixed values: 0 for accepted, and -2 to -8 for the
        // refusals. Any other code becomes its unsigned byte, so a byte of -123 gives 133.
        switch (returnCode) {
            case CONNECTION_ACCEPTED:
                return 0;
            case CONNECTION_REFUSED_SERVER_INTERNAL_ERROR:
                return -2;
            case CONNECTION_REFUSED_BAD_UNIT_ID:
                return -3;
            case CONNECTION_REFUSED_SERVER_OVERLOAD:
                return -4;
            case CONNECTION_REFUSED_REDIRECT_IP:
                return -5;
            case CONNECTION_REFUSED_DEVICE_DISABLE:
                return -6;
            case CONNECTION_REFUSED_DEVICE_BLACKLISTED:
                return -7;
            case CONNECTION_REFUSED_WRONG_CHANNEL_SELECTED:
                return -8;
            default:
                return returnCode.byteValue() & MAX_PACKET_ID;
        }
    }

    // 处理ConnackMessage
    public final void onConnAck(ChannelHandlerContext ctx, MqttMessage msg) {
        // A missing variable header or return code is reported as a failure with code 2 and no
        // payload. An absent payload is allowed and passed on as null.
        MqttConnAckVariableHeader variableHeader = (MqttConnAckVariableHeader) msg.variableHeader();
        if (variableHeader == null) {
            ConsoleLog.logInfo("variableHeader is empty");
            listener.onPublish(ctx, session, false, 2, null);
            return;
        }

        MqttConnectReturnCode returnCode = variableHeader.connectReturnCode;
        if (returnCode == null) {
            ConsoleLog.logInfo("ConnectReturnCode is empty");
            listener.onPublish(ctx, session, false, 2, null);
            return;
        }

        // Sent to the listener as the success flag. It is true only for CONNECTION_ACCEPTED.
        boolean sessionPresent = returnCode == MqttConnectReturnCode.CONNECTION_ACCEPTED;
        int returnCodeValue = convertReturnCode(returnCode);
        MqttConnAckPayload payload = (MqttConnAckPayload) msg.payload();
        ConnectAckPayload ackLoad = null;
        if (payload != null) {
            ackLoad = new ConnectAckPayload(payload.value, payload.values);
        }
        listener.onPublish(ctx, session, sessionPresent, returnCodeValue, ackLoad);
    }

    // 连接就绪
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // The super call forwards the event down the pipeline first, and then the listener is
        // told.
        super.channelActive(ctx);
        listener.onFlush(ctx, session);
    }

    // 连接断开
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        listener.onConnect(ctx, session);
    }

    // 处理接收到的消息
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Messages are consumed here and never passed to the next handler. A non-MQTT object is
        // logged and dropped. Decode failures with a non-IOException cause are counted by
        // FrequencyLimiter under "packet_error" for this connection id, while IOException failures
        // are only logged. Unfinished results are dropped.
        if (msg instanceof MqttMessage) {
            MqttMessage message = (MqttMessage) msg;
            if (message.decoderResult() == null) {
                ConsoleLog.logWarn("decoderResult is empty");
                return;
            }

            if (!message.decoderResult().isSuccess()) {
                ConsoleLog.logWarn("decoderResult result: " + message.decoderResult().toString());

                Throwable cause = message.decoderResult().cause();
                if (cause != null && !(cause instanceof IOException)) {
                    FrequencyLimiter.checkLimit("packet_error", session.getConnectId());
                }
                return;
            }

            if (!message.decoderResult().isFinished()) {
                ConsoleLog.logWarn("decoderResult is unfinished");
                return;
            }
            dispatchMessage(ctx, message);
        } else {
            ConsoleLog.logWarn("msg isn't MqttMessage, msg = " + msg);
        }
    }

    // 完成消息读取
    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        super.channelReadComplete(ctx);
    }

    /**
     * Messages with a null header or type are dropped. PINGRESP is left out of the verbose log, so
     * heartbeat replies do not flood it. Types other than the three handled cases are ignored.
     */
    public final void dispatchMessage(ChannelHandlerContext ctx, MqttMessage message) {
        MqttFixedHeader fixedHeader = message.fixedHeader();
        if (fixedHeader == null) {
            ConsoleLog.logWarn("fixedHeader is empty");
            return;
        }

        MqttMessageType messageType = fixedHeader.messageType;
        if (messageType == null) {
            ConsoleLog.logWarn("fixedHeader.messageType is empty");
            return;
        }

        if (messageType != MqttMessageType.PINGRESP) {
            // 不是心跳消息
            ConsoleLog.logVerbose("receive messageType = " + messageType.name());
        }

        switch (messageType) {
            case CONNACK:
                onConnAck(ctx, message);
                break;
            case PUBLISH:
                onPublish(ctx, message);
                break;
            case PINGRESP:
                listener.onDisconnect(ctx, session);
                break;
        }
    }

    /**
     * Assumes the variable header is a MqttPublishVariableHeader2 and the payload is a ByteBuf.
     * The casts throw for anything else, and a null header throws on the first field read. The
     * byte count is logged before the message is handed to the listener.
     */
    public final void onPublish(ChannelHandlerContext ctx, MqttMessage message) {
        MqttPublishVariableHeader2 variableHeader = (MqttPublishVariableHeader2) message.variableHeader();
        byte businessType = variableHeader.businessType;
        byte messageType = variableHeader.messageType;
        long packetId = variableHeader.packetId;
        ByteBuf byteBuf = (ByteBuf) message.payload();

        NettyMessage byteMessage = new NettyMessage(businessType, messageType, packetId, byteBuf);

        Logger2.fatalWithTag(TAG, "onMessageReceive packetId:" + packetId + ", bytes: " + byteBuf
                .readableBytes());
        listener.onMessageReceived(ctx, session, byteMessage);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // The exception is forwarded down the pipeline first, then reported to the listener
        // together with this session.
        super.exceptionCaught(ctx, cause);
        listener.onConnectFailed(ctx, session, cause);
    }
}
