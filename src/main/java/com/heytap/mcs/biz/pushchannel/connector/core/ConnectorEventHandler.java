package com.heytap.mcs.biz.pushchannel.connector.core;


import io.netty.channel.ChannelHandlerContext;

public interface ConnectorEventHandler {

    void onReconnect();

    void onInstantAck(ChannelHandlerContext ctx, String messageId, String pkg, int ackType);

    void onChannelActive(ChannelHandlerContext ctx);

    void onChannelInactive(ChannelHandlerContext ctx);

    void onTimeout();

    void onStateChanged(int type);

    /**
     * The flag says which kind of write is asked for (SendFlag).
     */
    void writeMessage(int count, @SendFlag int flag, WriteCallback callback);
}
