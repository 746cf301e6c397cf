/*
 * Callback contract through which the connection layer reports each stage of a session to one
 * handler: connect failure, channel creation, disconnect, flush and inbound publish, with each
 * call carrying the Netty channel context and the ConnectSession it concerns.
 */
package com.heytap.onepush.connect;



import io.netty.channel.ChannelHandlerContext;

import app.connection.ConnectAckPayload;
import app.connection.NettyMessage;

/**
 * 连接事件处理接口
 */
public interface ConnectEventHandler {

    /**
     * Receives the cause of the failed attempt along with the session it belongs to.
     */
    void onConnectFailed(ChannelHandlerContext ctx, ConnectSession session, Throwable cause) throws Exception;

    /**
     * 连接管道创建成功通知
     */
    void onConnect(ChannelHandlerContext ctx, ConnectSession session) throws Exception;

    void onDisconnect(ChannelHandlerContext ctx, ConnectSession session);

    /**
     * 收到消息处理入口
     *
     * @param message 待处理业务
     */
    @Deprecated
    void onMessageReceived(ChannelHandlerContext ctx, ConnectSession session, NettyMessage message);

    void onFlush(ChannelHandlerContext ctx, ConnectSession session) throws Exception;

    /**
     * 消息上报
     */
    void onPublish(ChannelHandlerContext ctx, ConnectSession session, boolean dup, int packetId, ConnectAckPayload payload);

}
