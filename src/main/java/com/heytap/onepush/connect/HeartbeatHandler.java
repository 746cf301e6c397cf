/*
 * Turns Netty IdleStateEvents, such as those IdleStateHandler emits, into one listener callback
 * for each idle kind, always passing this handler's session. Each event, idle or not, is first
 * forwarded down the pipeline. The listener decides what a read, write or all-idle timeout means
 * for the connection.
 */
package com.heytap.onepush.connect;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * 描    述: 心跳检测处理事件监听
 */
public class HeartbeatHandler extends ChannelInboundHandlerAdapter {

    public final HeartbeatListener listener;
    public final ConnectSession session;

    public HeartbeatHandler(HeartbeatListener listener, ConnectSession session) {
        this.listener = listener;
        this.session = session;
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        super.userEventTriggered(ctx, evt);
        if (evt instanceof IdleStateEvent) {
            IdleState state = ((IdleStateEvent) evt).state();
            // An event with no state is ignored after being forwarded.
            if (state == null) {
                return;
            }

            switch (state) {
                case READER_IDLE:
                    listener.onReaderIdle(ctx, session);
                    break;
                case WRITER_IDLE:
                    listener.onWriterIdle(ctx, session);
                    break;
                case ALL_IDLE:
                    listener.onAllIdle(ctx, session);
                    break;
            }
        }
    }

    /**
     * 长链接心跳监听
     */
    public interface HeartbeatListener {

        /**
         * 处理读空闲事件
         */
        void onReaderIdle(ChannelHandlerContext ctx, ConnectSession session);

        /**
         * 处理读写空闲事件
         */
        void onAllIdle(ChannelHandlerContext ctx, ConnectSession session);

        /**
         * 处理写空闲事件
         */
        void onWriterIdle(ChannelHandlerContext ctx, ConnectSession session);
    }
}
