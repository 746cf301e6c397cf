/*
 * Acts on a Netty connect future only when it fails: it closes the channel, shuts down that
 * channel's event loop gracefully, then passes the stored errorCode and callback to
 * connector.writeMessage. errorCode and callback are read when the future completes, so the
 * setters must run before then; otherwise errorCode is 0 and callback is null.
 */
package com.heytap.mcs.biz.pushchannel.connector.core;

import app.log.McsLog;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

public class ConnectChannelFutureListener implements ChannelFutureListener {
    public static final String TAG = "Connect_ConnectChannelFutureListener";
    public final ConnectorEventHandler connector;
    public WriteCallback callback;
    public int errorCode;

    public ConnectChannelFutureListener(ConnectorEventHandler connector) {
        this.connector = connector;
    }

    @Override
    public void operationComplete(ChannelFuture channelFuture) throws Exception {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "operationComplete() and will call abnormal deal situations .");
        }
        if (channelFuture.isSuccess()) {
            return;
        }
        Channel channel = channelFuture.channel();
        if (channel != null) {
            channel.close();
            if (channel.eventLoop() != null) {
                channel.eventLoop().shutdownGracefully();
            }
        }
        // The channel is torn down even when there is no connector to report to.
        if (connector == null) {
            return;
        }
        connector.writeMessage(errorCode, 6, callback);
    }

    public void setErrorCode(int code) {
        this.errorCode = code;
    }

    public void setCallback(WriteCallback writeCallback) {
        this.callback = writeCallback;
    }
}
