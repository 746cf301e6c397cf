package com.heytap.mcs.biz.pushchannel.connector.core;

import io.netty.channel.ChannelHandlerContext;

public interface NettyEventListener {

    void onChannelClosed(ChannelHandlerContext ctx);

    /**
     * channelId identifies the channel the message arrived on.
     */
    void onMessageRead(ChannelHandlerContext ctx, Object msg, boolean isAuthChannel, long channelId);

    void onExceptionCaught(ChannelHandlerContext ctx, Throwable cause);

    void onChannelActive2(ChannelHandlerContext ctx);

    interface ResponseListener {

        /**
         * The channelId matches the one passed to onMessageRead.
         */
        public void onResponse(long channelId, boolean isLongTime);
    }
}
