package com.heytap.mcs.biz.pushchannel.connector.core;

import connect2.PushConstants;

import io.netty.channel.ChannelHandlerContext;

public interface ConnectorEventHandler {

    void onReconnect();

    void onInstantAck(ChannelHandlerContext ctx, String messageId, String pkg, int ackType);

    void onChannelActive(ChannelHandlerContext ctx);

    void onChannelInactive(ChannelHandlerContext ctx);

    void onTimeout();

    void onStateChanged(int type);

    /**
     * The flag must be one of the PushConstants.SendFlag values.
     */
    void writeMessage(int count, @PushConstants.SendFlag int flag, WriteCallback callback);
}
