/*
 * Receives Netty channel events: activation, inactivation, exceptions, and read messages along
 * with whether the channel is an auth channel and its id; ResponseListener reports failed
 * heartbeat sends.
 */
package com.heytap.mcs.biz.pushchannel.connector.core;

import io.netty.channel.ChannelHandlerContext;

public interface NettyEventListener {

    void onChannelInactive(ChannelHandlerContext ctx);

    void onMessageRead(ChannelHandlerContext ctx, Object msg, boolean isAuthChannel, long channelId);

    void onExceptionCaught(ChannelHandlerContext ctx, Throwable cause);

    void onChannelActive(ChannelHandlerContext ctx);

    interface ResponseListener {

        /**
         * needHeartBeat is false on the third heartbeat timeout in a row.
         */
        public void onHeartBeatSendFailed(long lastHeartBeatSendTime, boolean needHeartBeat);
    }
}
