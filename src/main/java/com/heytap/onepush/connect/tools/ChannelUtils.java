/*
 * Null-tolerant checks on a Netty channel context, and a one-line description of a Connection2 for
 * logs.
 */
package com.heytap.onepush.connect.tools;

import io.netty.channel.ChannelHandlerContext;

import app.connection.Connection2;

public final class ChannelUtils {

    public static boolean isChannelActive(ChannelHandlerContext ctx) {
        // The checks short-circuit, so a null context or channel gives false instead of throwing.
        return ctx != null && ctx.channel() != null && ctx.channel().isActive();
    }

    public static boolean hasPipeline(ChannelHandlerContext ctx) {
        return ctx != null && ctx.channel() != null && ctx.channel().pipeline() != null;
    }

    public static String describeConnection(Connection2 connection) {
        if (connection == null) {
            return "none";
        }
        // Built from the connection's own isConnected, isConnecting and request values.
        return "connected=" + connection.isConnected() + ", connecting=" + connection.isConnecting() + ", request=" + connection.request();
    }
}
