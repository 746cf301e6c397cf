/*
 * Callbacks for Netty channel events (activation, inactivation, exceptions with phase, reason and
 * code, heartbeat success, state changes), plus a writeMessage request that takes a WriteCallback.
 */
package com.heytap.mcs.biz.pushchannel.connector.core;


import io.netty.channel.ChannelHandlerContext;

public interface ConnectorEventHandler {

    void onHeartBeatSuccess();

    void onConnectException(ChannelHandlerContext ctx, String phase, String reason, int code);

    void onChannelActive(ChannelHandlerContext ctx);

    void onChannelInactive(ChannelHandlerContext ctx);

    void onConnectSuccess();

    void onStateChanged(int type);

    /**
     * The flag says which kind of write is asked for (SendFlag).
     */
    void writeMessage(int count, @SendFlag int flag, WriteCallback callback);
}
