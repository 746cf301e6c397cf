/*
 * Declares callbacks for a connection attempt's progress: the selected IP with its Netty channel
 * context, failure details, state codes, success, and the retry count.
 */
package com.heytap.mcs.biz.pushchannel.connector.core;

import com.heytap.mcs.httpdns.model.IpInfo;

import io.netty.channel.ChannelHandlerContext;

public interface ConnectStateListener {

    public void onIpSelected(ChannelHandlerContext ctx, IpInfo ipInfo);

    public void onConnectFailed(String phase, String promptTone, int threshold);

    public void onConnectStateChanged(int state);

    public void onConnected();

    void onRetry(int count);
}
