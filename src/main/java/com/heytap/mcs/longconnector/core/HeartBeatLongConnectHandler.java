/*
 * Tracks heartbeat replies on a Netty channel and reports whether each one succeeded or timed out.
 * When a heartbeat goes out, onHeartBeatTriggered records its time on the handler in the given
 * context and schedules a ReaderIdleTimeoutTask for readerIdleNanos. The next channelRead while
 * that time is pending counts as the reply: it cancels the timeout and notifies heartBeatListener.
 * If the task fires first, it either reschedules itself for the remaining time or reports a
 * timeout, with a flag that turns false on every third timeout in a row. Channel lifecycle events
 * build the task once per activation, and tear it down together with the listeners when the
 * PushClient's own context goes inactive or is removed.
 */
package com.heytap.mcs.longconnector.core;

import com.heytap.mcs.core.McsCore;
import com.heytap.mcs.core.connection.ConnectionMonitor;
import com.heytap.mcs.longconnector.DispatchConfig;
import com.heytap.mcs.longconnector.listener.HeartBeatTriggerListener;
import com.heytap.mcs.utils.Logger;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.concurrent.ScheduledFuture;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class HeartBeatLongConnectHandler extends ChannelDuplexHandler implements HeartBeatTriggerListener {
    /**
     * Heartbeat time still awaiting a reply, where -1 means none is pending and only values above
     * zero count as pending for channelRead and the timeout path. onIdle subtracts it from
     * currentNanoTime(), so both values are compared on the System.nanoTime scale.
     */
    protected volatile long lastHeartBeatTime = -1;
    /**
     * Timeout window in nanoseconds. A value of 0 disables scheduling in onHeartBeatTriggered and
     * keeps channelRead from setting readIdleActive.
     */
    private final long readerIdleNanos;
    private static final String LOG_TAG = "Debug_" + HeartBeatLongConnectHandler.class.getSimpleName();
    private static final long MIN_READER_IDLE_NANOS = TimeUnit.MILLISECONDS.toNanos(1);
    /**
     * Pending run of the timeout task, or null when schedule2 had no context or executor. It is
     * replaced on each schedule and cancelled by resetIdle and destroy2.
     */
    public ScheduledFuture<?> idleTimeoutFuture;
    /**
     * Stays 0 until initialize2 sets it to 1; destroy2 returns it to 0 so that the next activation
     * builds a fresh task.
     */
    private byte state;
    /**
     * Per handler instance. While a read is in progress, onIdle
     * reschedules with the full interval instead of subtracting the elapsed time.
     */
    private volatile boolean readIdleActive = false;
    private LongConnectStatusListener statusListener;
    private LongConnectStatusListener.HeartBeatListener heartBeatListener;
    private ReaderIdleTimeoutTask idleTask;

    public void setStatusListener(LongConnectStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setHeartBeatListener(LongConnectStatusListener.HeartBeatListener heartBeatListener) {
        this.heartBeatListener = heartBeatListener;
    }

    /**
     * Reader idle time given in seconds.
     */
    public HeartBeatLongConnectHandler(int readerIdleTime) {
        this(readerIdleTime, TimeUnit.SECONDS);
    }

    public HeartBeatLongConnectHandler() {
        // Reads the idle time, in seconds, from DispatchConfig.
        this(DispatchConfig.getInstance().getReaderIdleTime());
    }

    public HeartBeatLongConnectHandler(long readerIdleTime, TimeUnit unit) {
        Logger.d(LOG_TAG, "HeartBeatLongConnectHandler() constructor : readerIdleTime : " + readerIdleTime + " time unit : " + unit);
        if (unit == null) {
            throw new NullPointerException("unit");
        } else {
            // A zero or negative time disables the timeout, and any positive time is raised to at
            // least 1 ms. So 30 seconds gives 30,000,000,000 ns, while 200 microseconds becomes
            // 1,000,000 ns.
            if (readerIdleTime <= 0L) {
                this.readerIdleNanos = 0L;
            } else {
                this.readerIdleNanos = Math.max(unit.toNanos(readerIdleTime), MIN_READER_IDLE_NANOS);
            }
        }
    }

    @Override
    public void handlerAdded(ChannelHandlerContext channelHandlerContext) throws Exception {
        Logger.d(LOG_TAG, "handlerAdded() begin");
        // initialize2 can be reached from here, from channelRegistered and from channelActive; its
        // state check lets only the first of these calls build a task per activation.
        if (channelHandlerContext.channel().isActive() && channelHandlerContext.channel().isRegistered()) {
            this.initialize2(channelHandlerContext);
            Logger.d(LOG_TAG, "handlerAdded() after init");
        } else {
            Logger.d(LOG_TAG, "handlerAdded() but channel not active and channel not registered , not initialize()");
        }
    }

    @Override
    public void handlerRemoved(ChannelHandlerContext channelHandlerContext) throws Exception {
        Logger.d(LOG_TAG, "handlerRemoved() begin , will call destroy()");
        PushClient pushClient = McsCore.getInstance().getPushClient();
        if (pushClient == null) {
            return;
        }
        ChannelHandlerContext current = pushClient.getChannelContext();
        // Teardown happens only for the context PushClient currently holds; a removal on any other
        // context is logged and ignored. With no PushClient at all, nothing is torn down.
        if (channelHandlerContext != current) {
            Logger.d(LOG_TAG, "handlerRemoved() but not the same channelContext with pushClient and return .");
        } else {
            this.destroy2();
        }
    }

    @Override
    public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
        Logger.d(LOG_TAG, "channelRegistered() begin");
        if (ctx.channel().isActive()) {
            Logger.d(LOG_TAG, "channelRegistered() and channel active will call initialize() ");
            this.initialize2(ctx);
        } else {
            Logger.d(LOG_TAG, "channelRegistered() and channel not active not call initialize() ");
        }
        super.channelRegistered(ctx);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        Logger.d(LOG_TAG, "channelActive() begin and will call initialize");
        this.initialize2(ctx);
        if (this.statusListener != null) {
            Logger.d(LOG_TAG, "channelActive() happened and will call longConnectStatusListener.onChannelActive() ");
            this.statusListener.onChannelActive(ctx);
        } else {
            Logger.d(LOG_TAG, "channelActive() happened but longConnectStatusListener is null ");
        }

        McsCore.getInstance().setConnectState(0);
        ConnectionMonitor.getInstance().onChannelActive();

    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        Logger.d(LOG_TAG, "channelInactive() begin");
        PushClient pushClient = McsCore.getInstance().getPushClient();
        if (pushClient == null) {
            return;
        }
        ChannelHandlerContext current = pushClient.getChannelContext();
        // Uses the same guard as handlerRemoved, and also leaves alone a channel that still
        // reports itself active. Only a truly inactive current channel notifies statusListener,
        // which must happen before destroy2 sets that listener to null.
        if (ctx != current) {
            Logger.d(LOG_TAG, "channelInactive() but not the same channelContext with pushClient and return .");
        } else if (ctx.channel().isActive()) {
            Logger.d(LOG_TAG, "channelInactive() and the same with pushClient but channel active and will return .");
        } else {
            if (this.statusListener != null) {
                this.statusListener.onChannelInactive(ctx);
            }

            this.destroy2();
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        Logger.d(LOG_TAG, "channelRead() begin");
        if (this.readerIdleNanos > 0L) {
            readIdleActive = true;
        }
        Logger.d(LOG_TAG, "channelRead and lastHeartBeatReadTime is : " + lastHeartBeatTime);
        // Any inbound message that arrives while a heartbeat is pending counts as its reply. With
        // nothing pending, the read only goes on to statusListener.
        if (this.lastHeartBeatTime > 0L) {
            Logger.d(LOG_TAG, "channelRead and will trigger heartBeat success .");
            // cancel() only sets the flag. resetIdle below clears it again, resets the timeout
            // count to 0 and cancels the scheduled future, so the pending timeout never fires.
            if (this.idleTask != null) {
                this.idleTask.cancel();
            }
            long last = this.lastHeartBeatTime;
            // Cleared before notifying, so a timeout run that checks lastHeartBeatTime afterwards
            // returns early instead of reporting a timeout.
            this.lastHeartBeatTime = -1L;
            if (heartBeatListener != null) {
                heartBeatListener.onHeartBeatSuccess(last);
            }

            if (idleTask != null && ctx.handler() instanceof HeartBeatLongConnectHandler) {
                HeartBeatLongConnectHandler heartBeatLongConnectHandler = (HeartBeatLongConnectHandler) ctx.handler();
                this.idleTask.resetIdle(heartBeatLongConnectHandler, false);
            }
        }
        // Messages are handed to statusListener and are not fired further down the pipeline.
        if (this.statusListener != null) {
            this.statusListener.onChannelRead(ctx, msg);
        }
        readIdleActive = false;
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        Logger.d(LOG_TAG, "exceptionCaught() , the exception case is  : " + (cause == null ? "Empty" : cause.toString()));
        if (this.statusListener != null) {
            this.statusListener.onExceptionCaught(ctx, cause);
        }
    }

    /**
     * Builds the timeout task once per activation: a second call while state is 1 does nothing,
     * and any older task is cancelled before it is replaced. The task is not scheduled here;
     * onHeartBeatTriggered schedules it.
     */
    private void initialize2(ChannelHandlerContext ctx) {
        Logger.d(LOG_TAG, "initialize() begin and current state : " + this.state);
        if (ctx == null) {
            Logger.d(LOG_TAG, "initialize() but channel context is null and will return initialize() .");
            return;
        }

        Logger.d(LOG_TAG, "initialize()  mContext and initialize task .");
        if (this.state != 1) {
            this.state = 1;
            if (this.idleTask != null) {
                this.idleTask.cancel();
                this.idleTask = null;
            }
            this.idleTask = new ReaderIdleTimeoutTask(ctx);
        } else {
            Logger.d(LOG_TAG, "current state is 1 and will return .");
        }
    }

    long currentNanoTime() {
        return System.nanoTime();
    }

    /**
     * Returns null when there is no context or executor; in that case nothing is scheduled and
     * idleTimeoutFuture ends up null.
     */
    ScheduledFuture<?> schedule2(ChannelHandlerContext ctx, Runnable task, long delay, TimeUnit unit) {
        Logger.d(LOG_TAG, "schedule() begin .");
        if (ctx == null) {
            Logger.d(LOG_TAG, "schedule() channelHandlerContext is null .");
            return null;
        } else if (ctx.executor() == null) {
            Logger.d(LOG_TAG, "schedule ctx.executor is null .");
            return null;
        } else {
            return ctx.executor().schedule(task, delay, unit);
        }
    }

    /**
     * cancel(false) lets a run already in progress finish. Because idleTask, both listeners and
     * state are cleared, a later activation rebuilds the task through initialize2, and callers
     * must set the listeners again.
     */
    private void destroy2() {
        Logger.d(LOG_TAG, "destroy() begin and will reset status.");
        this.state = 0;
        if (this.idleTimeoutFuture != null) {
            this.idleTimeoutFuture.cancel(false);
            this.idleTimeoutFuture = null;
        }
        statusListener = null;
        heartBeatListener = null;
        idleTask = null;
    }

    /**
     * Arms the timeout for one heartbeat. It works on the handler found in the context, which need
     * not be this instance, and it relies on initialize2 having created that handler's idleTask,
     * since destroy2 clears it.
     */
    @Override
    public void onHeartBeatTriggered(ChannelHandlerContext channelHandlerContext, long heartBeatTime) {
        Logger.d(LOG_TAG, "onHeartBeatTriggled : " + heartBeatTime + " channelHandlerContext : " + channelHandlerContext);
        // A null context is reported to statusListener as an IllegalStateException, and the null
        // context is passed along with it.
        if (channelHandlerContext == null) {
            if (statusListener != null) {
                statusListener.onExceptionCaught(channelHandlerContext, new IllegalStateException("channel context is null exception"));
            }
            return;
        }
        ChannelHandler channelHandler = channelHandlerContext.handler();
        if (channelHandler instanceof HeartBeatLongConnectHandler) {
            HeartBeatLongConnectHandler handler = (HeartBeatLongConnectHandler) channelHandler;
            ReaderIdleTimeoutTask readerIdleTimeoutTask = handler.idleTask;
            readerIdleTimeoutTask.setContext(channelHandlerContext);
            handler.lastHeartBeatTime = heartBeatTime;
            // With readerIdleNanos at 0, the time is still recorded so the next read reports
            // success, but no timeout is ever scheduled.
            if (this.readerIdleNanos > 0L) {
                handler.idleTimeoutFuture = this.schedule2(channelHandlerContext, readerIdleTimeoutTask, this.readerIdleNanos, TimeUnit.NANOSECONDS);
            }
        }

    }

    /**
     * Base runnable that holds the context it checks. run() does nothing once the channel is
     * closed, which ends the chain of self-rescheduling runs.
     */
    private static abstract class AbstractIdleTask implements Runnable {
        protected ChannelHandlerContext context;
        /**
         * Set by cancel() and consumed by the next onIdle or resetIdle. On its own it does not
         * stop a scheduled future.
         */
        protected volatile boolean cancelled = false;

        AbstractIdleTask(ChannelHandlerContext context) {
            Logger.d(HeartBeatLongConnectHandler.LOG_TAG, "AbstractIdleTask() is in constructed().");
            this.context = context;
        }

        protected abstract void onIdle(ChannelHandlerContext context);

        @Override
        public void run() {
            Logger.d(HeartBeatLongConnectHandler.LOG_TAG, "AbstractIdleTask task started .");
            if (!this.context.channel().isOpen()) {
                return;
            }
            this.onIdle(context);
        }

        public void cancel() {
            this.cancelled = true;
        }

    }

    /**
     * Timeout check bound to the handler instance that created it; it counts consecutive timeouts
     * in timeoutCount.
     */
    private final class ReaderIdleTimeoutTask extends AbstractIdleTask {
        /**
         * Number of consecutive timeouts since the last success. It is advanced with
         * incrementAndGet, so the third timeout in a row reports false.
         */
        private AtomicInteger timeoutCount = new AtomicInteger(0);

        ReaderIdleTimeoutTask(ChannelHandlerContext context) {
            super(context);
            Logger.d(LOG_TAG, "after ReaderIdleTimeoutTask has been  constructed .");
        }

        private ReaderIdleTimeoutTask setContext(ChannelHandlerContext context) {
            this.context = context;
            return this;
        }

        @Override
        protected void onIdle(ChannelHandlerContext ctx) {
            Logger.d(LOG_TAG, "ReaderIdleTimeoutTask started .");
            long nextDelay = HeartBeatLongConnectHandler.this.readerIdleNanos;
            if (!(ctx.handler() instanceof HeartBeatLongConnectHandler)) {
                return;
            }
            HeartBeatLongConnectHandler handler = (HeartBeatLongConnectHandler) ctx.handler();

            // A negative lastHeartBeatTime means the reply has already arrived, so this run stops
            // without rescheduling.
            if (handler.lastHeartBeatTime < 0L) {
                return;
            }

            long nextDelay1;
            // With no read in progress, the delay becomes the time that is left. With 30 s
            // configured and 25 s elapsed since the heartbeat, nextDelay is 5 s and the task
            // reschedules; at 30 s or more it is zero or less and the heartbeat times out.
            if (!handler.readIdleActive) {
                nextDelay1 = HeartBeatLongConnectHandler.this.currentNanoTime();
                nextDelay -= nextDelay1 - handler.lastHeartBeatTime;
            }

            Logger.d(LOG_TAG, "run() action next delay time : " + nextDelay);

            // A cancelled run clears the flag and the count and cancels the future, instead of
            // reporting anything.
            if (this.cancelled) {
                resetIdle(handler, false);
            } else {
                if (nextDelay <= 0L) {
                    // Clearing lastHeartBeatTime first means a late read no longer counts as a
                    // success for this heartbeat.
                    if (handler.lastHeartBeatTime > 0L) {
                        long timedOutTime = handler.lastHeartBeatTime;
                        handler.lastHeartBeatTime = -1L;
                        resetIdle(handler, true);
                        if (handler.heartBeatListener != null) {
                            // Trace: with the count at 0, resetIdle keeps it and the increment
                            // gives 1, so the flag is true. The next timeouts give 2 (true) and
                            // then 3 (false). On the fourth, resetIdle sees 3 and sets 0, the
                            // increment gives 1, and the flag is true again.
                            handler.heartBeatListener.onHeartBeatTimeout(timedOutTime, timeoutCount.incrementAndGet() < 3);
                        }
                    }
                } else {
                    // Fired early: run again after the remaining time, which replaces
                    // idleTimeoutFuture.
                    HeartBeatLongConnectHandler h = HeartBeatLongConnectHandler.this;
                    h.idleTimeoutFuture = h.schedule2(ctx, ReaderIdleTimeoutTask.this, nextDelay, TimeUnit.NANOSECONDS);
                }
            }
        }

        /**
         * With keepCustomCount true, the running count is kept unless it has reached 3, in which
         * case it restarts at 0. With false it always restarts, as after a success. Both paths
         * clear cancelled and readIdleActive and cancel idleTimeoutFuture with interruption
         * allowed.
         */
        private void resetIdle(HeartBeatLongConnectHandler handler, boolean keepCustomCount) {
            this.cancelled = false;
            if (keepCustomCount) {
                if (this.timeoutCount.get() >= 3) {
                    this.timeoutCount.set(0);
                }
            } else {
                this.timeoutCount.set(0);
            }
            handler.readIdleActive = false;
            if (handler.idleTimeoutFuture != null) {
                handler.idleTimeoutFuture.cancel(true);
            }
        }
    }
}
