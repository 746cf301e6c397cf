/*
 * Watches whether a heartbeat sent on a Netty channel gets an answer in time, and passes channel
 * events on to a NettyEventListener. onHeartBeat stores the send time and schedules a
 * ReaderIdleTimeoutTask after readerIdleNanos. Any read before then clears the send time and
 * cancels the task. A run that finds the interval used up reports onHeartBeatSendFailed to the
 * ResponseListener instead. The task is built in initialize when the channel is active, and
 * destroy drops it along with both listeners when the handler is removed or the channel goes
 * inactive.
 */
package com.heytap.mcs.biz.pushchannel.connector.core;

import app.heartbeat.HeartBeatMode;
import app.log.McsLog;
import com.heytap.common.manager.ThrowableMessages;
import com.heytap.mcs.addition.deepthinker.IntLogAppender;
import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.concurrent.EventExecutor;
import io.netty.util.concurrent.ScheduledFuture;
import io.netty.util.internal.ObjectUtil;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * heart beat check handler for long connect channel
 *
 */

public class HeartBeatLongConnectHandler extends ChannelDuplexHandler implements ConnectManager.HeartBeatTrigger {
    private static final String TAG = "Connect_" + HeartBeatLongConnectHandler.class.getSimpleName();
    /** Minimum heartbeat interval for a connection.  Any value less than this is rounded up to this value. */
    private static final long MIN_IDLE_NANOS = TimeUnit.MILLISECONDS.toNanos(1);
    /** delay nanos  */
    private final long readerIdleNanos;
    /** the listener of channel events  */
    NettyEventListener connectStatusListener;
    /** below are heart beat relate fields  */
    private NettyEventListener.ResponseListener heartBeatCallback;
    /**
     * Pending run of the idle task. onHeartBeat and the task's own rescheduling set it;
     * resetTimeout, the task's cancel and destroy cancel it. It is null when scheduleTask had no
     * context or executor.
     */
    ScheduledFuture<?> heartBeatFuture;
    /**
     * Send time of the heartbeat still waiting for an answer, or -1 when none is. channelRead and
     * a timeout both set it back to -1 before acting, so each heartbeat is settled once. onIdle
     * subtracts it from System.nanoTime, so it measures elapsed time only when the sender uses
     * that same clock.
     */
    private volatile long lastHeartBeatReadTime = -1;
    /**
     * Set for the length of a channelRead when an interval is configured; while set, onIdle waits
     * a full readerIdleNanos instead of the remainder. Being static, it is shared by every
     * instance, so one channel's read affects every timer.
     */
    private volatile static boolean awaitingHeartBeat = false;
    /**
     * Built by initialize and reused for every heartbeat; onHeartBeat schedules this same object
     * each time.
     */
    private ReaderIdleTimeoutTask idleTask;
    /** 0 - initializing , 1- initialized */
    private byte state;

    public static boolean isAwaitingHeartBeat() {
        return awaitingHeartBeat;
    }

    public static void setAwaitingHeartBeat(boolean awaitingHeartBeat) {
        HeartBeatLongConnectHandler.awaitingHeartBeat = awaitingHeartBeat;
    }

    public HeartBeatLongConnectHandler() {
        // The HeartBeatMode value is taken as a number of seconds.
        this(HeartBeatMode.getInstance().getMode());
    }

    public HeartBeatLongConnectHandler(int readerIdleTime) {
        this(readerIdleTime, TimeUnit.SECONDS);
    }

    public HeartBeatLongConnectHandler(long readerIdleTime, TimeUnit unit) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "HeartBeatLongConnectHandler() constructor : readerIdleTime : " + readerIdleTime + " time unit : " + unit);
        }

        ObjectUtil.checkNotNull(unit, "unit");
        // A zero or negative time turns the timeout off: onHeartBeat then schedules nothing and
        // channelRead does not set awaitingHeartBeat. Otherwise 240 seconds, for example, becomes
        // 240,000,000,000 ns; only a sub-millisecond value such as 500 µs is raised to the 1 ms
        // floor.
        if (readerIdleTime <= 0) {
            readerIdleNanos = 0;
        } else {
            readerIdleNanos = Math.max(unit.toNanos(readerIdleTime), MIN_IDLE_NANOS);
        }
    }


    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {

        if (McsLog.isLogEnabled()) {
            String tipMessage = ThrowableMessages.messageOf("exceptionCaught() , the exception case is  : ", cause);
            McsLog.debugTagged(TAG, (tipMessage == null) ? "Empty" : cause.toString());
        }
        if (this.connectStatusListener != null) {
            this.connectStatusListener.onExceptionCaught(ctx, cause);
        }
    }

    private void destroy() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "destroy() begin and will reset status.");
        }
        //reset the state
        state = 0;
        // cancel(false) lets a run already under way finish. Clearing the listeners afterwards
        // means later channel events and timeouts reach no one.
        if (heartBeatFuture != null) {
            heartBeatFuture.cancel(false);
            heartBeatFuture = null;
        }
        connectStatusListener = null;
        heartBeatCallback = null;
        idleTask = null;
    }


    private void initialize(ChannelHandlerContext ctx) {
        if (McsLog.isLogEnabled()) {
            IntLogAppender.appendLog(new StringBuilder("initialize() begin and current state : "), state, TAG);
        }
        if (ctx == null) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "initialize() but channel context is null and will return initialize() .");
            }
            state = 0;
            return;
        }
        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "initialize()  mContext and initialize task .");
        }
        //maybe different context
        if (state != 1) {
            state = 1;
            //check if reset
            if (idleTask != null) {
                idleTask.cancel();
                idleTask = null;
            }
            idleTask = new ReaderIdleTimeoutTask(ctx);
        } else {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "current state is 1 and will return .");
            }
        }
    }


    public void setHeartBeatCallback(NettyEventListener.ResponseListener heartBeatCallback) {
        this.heartBeatCallback = heartBeatCallback;
    }


    public void setConnectStatusListener(NettyEventListener connectStatusListener) {
        this.connectStatusListener = connectStatusListener;
    }

    /**
     * when handler added , will create same numbers of {@link #idleTask}
     */
    @Override
    public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "handlerAdded() begin");
        }
        if (ctx.channel().isActive() && ctx.channel().isRegistered()) {
            // channelActive() event has been fired already, which means this.channelActive() will not be invoked. We have to initialize here instead.
            initialize(ctx);
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "handlerAdded() after init");
            }
        } else {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "handlerAdded() but channel not active and channel not registered , not initialize()");
            }
        }
    }

    /**
     * when handler removed , will clear up same numbers of {@link #idleTask}
     */
    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "handlerRemoved() begin , will call destroy()");
        }
        destroy();
    }

    /**
     * when the channel is registered and already active , will initialize
     */
    @Override
    public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "channelRegistered() begin");
        }
        if (ctx.channel().isActive()) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "channelRegistered() and channel active will call initialize() ");
            }
            // channelActive() event has been fired already, which means this.channelActive() will not be invoked. We have to initialize here instead.
            initialize(ctx);
        } else {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "channelRegistered() and channel not active not call initialize() ");
            }
        }
        super.channelRegistered(ctx);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "channelActive() begin and will call initialize");
        }
        initialize(ctx);
        if (this.connectStatusListener != null) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "channelActive() happened and will call longConnectStatusListener.onChannelActive() ");
            }
            this.connectStatusListener.onChannelActive(ctx);
        } else {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "channelActive() happened but longConnectStatusListener is null ");
            }
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "channelInactive() begin");
        }
        Channel ch = ctx.channel();
        // While the channel still reports active, the event is ignored: the listener is not told
        // and the timer state is kept.
        if (ch.isActive()) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "channelInactive() and the same with pushClient but channel active and will return .");
            }
            return;
        }
        //notify the listener that the channel is inactive
        if (this.connectStatusListener != null) {
            this.connectStatusListener.onChannelInactive(ctx);
        }

        // will destroy.
        destroy();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "channelRead() begin");
        }
        if (readerIdleNanos > 0) {
            awaitingHeartBeat = true;
        }
        boolean onMessageRead = true;
        long lastHeartBeatSendTime = lastHeartBeatReadTime;

        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "channelRead" + " and lastHeartBeatReadTime is : " + lastHeartBeatReadTime);
        }

        // A positive send time means a heartbeat is outstanding, and any inbound message, whatever
        // its type, counts as the answer. resetTimeout zeroes the timeout count and cancels the
        // pending future. onMessageRead false tells the listener that this read settled a
        // heartbeat; lastHeartBeatSendTime holds the send time read before the reset, or -1 when
        // none was pending.
        if (lastHeartBeatReadTime > 0) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "channelRead and will cancel timeout task .");
            }
            if (idleTask != null) {
                idleTask.cancel();
            }
            lastHeartBeatReadTime = -1;
            if (idleTask != null && ctx.handler() instanceof HeartBeatLongConnectHandler) {
                idleTask.resetTimeout((HeartBeatLongConnectHandler) ctx.handler(), false);
            }

            onMessageRead = false;
        }

        // pass the message on to the listener
        if (this.connectStatusListener != null) {
            this.connectStatusListener.onMessageRead(ctx, msg, onMessageRead, lastHeartBeatSendTime);
        }
        awaitingHeartBeat = false;
    }

    /**
     * Runs task on the context's event executor. When the context or its executor is missing it
     * schedules nothing and returns null, which the callers store as heartBeatFuture.
     */
    public ScheduledFuture<?> scheduleTask(ChannelHandlerContext ctx, Runnable task, long delay, TimeUnit unit) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "schedule() begin .");
        }
        if (ctx == null) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "schedule()" + " channelHandlerContext is null .");
            }
            return null;
        }
        EventExecutor eventExecutor = ctx.executor();
        if (eventExecutor == null) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "schedule " + "ctx.executor is null .");
            }
            return null;
        }
        return eventExecutor.schedule(task, delay, unit);
    }

    @Override
    public void onHeartBeat(ChannelHandlerContext ctx, long sendTime) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "onHeartBeatTriggled : " + sendTime + " channelHandlerContext : " + ctx);
        }
        // Nothing can be scheduled without a context, so the listener gets an
        // IllegalStateException, passed with the null context, and no timer starts.
        if (ctx == null) {
            if (this.connectStatusListener != null) {
                this.connectStatusListener.onExceptionCaught(ctx, new IllegalStateException("channel context is null exception"));
            }
            return;
        }
        // If no channel event has initialized the handler yet, the task is built from this
        // context.
        if (state == 0) {
            initialize(ctx);
        }
        ChannelHandler channelHandler = ctx.handler();
        // ctx.handler() is the handler that owns the context, so the send time and future are
        // written to that handler. The task's context is replaced so that its run checks this
        // channel.
        if (channelHandler instanceof HeartBeatLongConnectHandler) {
            AbstractIdleTask task = ((HeartBeatLongConnectHandler) channelHandler).idleTask;
            task.context = ctx;
            ((HeartBeatLongConnectHandler) channelHandler).lastHeartBeatReadTime = sendTime;
            // With a zero interval the send time is still stored, but no timeout is scheduled.
            if (readerIdleNanos > 0) {
                ((HeartBeatLongConnectHandler) channelHandler).heartBeatFuture = scheduleTask(ctx, task, readerIdleNanos, TimeUnit.NANOSECONDS);
            }
        }
    }


    long currentNanoTime() {
        return System.nanoTime();
    }


    /**
     * Base for timer tasks: cancel only raises a flag, and run skips onIdle once the channel is
     * closed.
     */
    static abstract class AbstractIdleTask implements Runnable {
        protected volatile boolean cancelled = false;
        protected ChannelHandlerContext context;

        AbstractIdleTask(ChannelHandlerContext channelHandlerContext) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "AbstractIdleTask() is in constructed().");
            }
            this.context = channelHandlerContext;
        }

        public void cancel() {
            cancelled = true;
        }

        /**
         * invoked by {@link #run()} while the channel is still open
         */
        protected abstract void onIdle(ChannelHandlerContext ctx);

        @Override
        public void run() {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "AbstractIdleTask task started .");
            }
            if (!context.channel().isOpen()) {
                return;
            }
            onIdle(context);
        }
    }


    private final class ReaderIdleTimeoutTask extends AbstractIdleTask {
        /**
         * Counts timeouts since the last read reset; it decides the flag passed to
         * onHeartBeatSendFailed.
         */
        final AtomicInteger timeoutCount = new AtomicInteger(0);

        public ReaderIdleTimeoutTask(ChannelHandlerContext context) {
            super(context);
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "after ReaderIdleTimeoutTask has been  constructed .");
            }
        }

        ReaderIdleTimeoutTask attachContext(ChannelHandlerContext ctx) {
            context = ctx;
            return this;
        }

        @Override
        protected void onIdle(ChannelHandlerContext ctx) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "ReaderIdleTimeoutTask started .");
            }
            long nextDelay = readerIdleNanos;
            if (!(ctx.handler() instanceof HeartBeatLongConnectHandler))
                return;
            // A send time of -1 means the heartbeat was already answered or timed out, so a late
            // run does nothing.
            if (((HeartBeatLongConnectHandler) ctx.handler()).lastHeartBeatReadTime < 0)
                return;
            // The remaining time is readerIdleNanos minus the time since the send. With 240 s
            // configured and 250 s elapsed, nextDelay is -10 s and the timeout fires; with 100 s
            // elapsed it is 140 s and the task reschedules itself for that long.
            if (!awaitingHeartBeat) {
                nextDelay -= currentNanoTime() - ((HeartBeatLongConnectHandler) ctx.handler()).lastHeartBeatReadTime;
            }
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "run() " + "action" + " next delay time : " + nextDelay);
            }
            // A cancelled run reports nothing. resetTimeout clears the flag and the count, so the
            // reused task starts clean next time.
            if (cancelled) {
                resetTimeout((HeartBeatLongConnectHandler) ctx.handler(), false);
                return;
            }
            if (nextDelay <= 0) {
                // The marker is cleared before the callback is invoked, so a second run cannot
                // report the same heartbeat twice; the callback gets the send time read before.
                if (((HeartBeatLongConnectHandler) ctx.handler()).lastHeartBeatReadTime > 0) {
                    long lastHeartBeatSendTime = ((HeartBeatLongConnectHandler) ctx.handler()).lastHeartBeatReadTime;
                    ((HeartBeatLongConnectHandler) ctx.handler()).lastHeartBeatReadTime = -1;
                    resetTimeout((HeartBeatLongConnectHandler) ctx.handler(), true);
                    // resetTimeout(true) runs before the increment and turns a count of 3 back to
                    // 0. The flag passed is therefore true, true, false, then true again on a
                    // fourth timeout; a read in between sets the count to 0.
                    if (((HeartBeatLongConnectHandler) ctx.handler()).heartBeatCallback != null) {
                        ((HeartBeatLongConnectHandler) ctx.handler()).heartBeatCallback.onHeartBeatSendFailed(lastHeartBeatSendTime, (timeoutCount.incrementAndGet() < 3));
                    }
                }
            } else {
                heartBeatFuture = scheduleTask(ctx, this, nextDelay, TimeUnit.NANOSECONDS);
            }
        }

        /**
         * Clears the cancelled flag and awaitingHeartBeat, and cancels the handler's pending
         * future with interruption. isTimeout true keeps the count unless it has reached 3, while
         * false zeroes it.
         */
        private void resetTimeout(HeartBeatLongConnectHandler handler, boolean isTimeout) {
            cancelled = false;
            if (isTimeout) {
                if (timeoutCount.get() >= 3)
                    timeoutCount.set(0);
            } else {
                timeoutCount.set(0);
            }
            setAwaitingHeartBeat(false);
            if (handler.heartBeatFuture != null) {
                handler.heartBeatFuture.cancel(true);
            }
        }

        @Override
        public void cancel() {
            super.cancel();
            // Besides raising the flag, cancels the outer handler's pending future, but only when
            // it exists, is not already cancelled and can still be cancelled.
            if (heartBeatFuture == null)
                return;
            if (heartBeatFuture.isCancelled())
                return;
            if (!heartBeatFuture.isCancellable())
                return;
            heartBeatFuture.cancel(true);
        }
    }
}
