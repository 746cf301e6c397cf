/*
 * Runs heartbeat timeouts for a long connection as a Netty duplex handler. onHeartBeat stores the
 * send time and schedules a ReaderIdleTimeoutTask on the channel's executor. channelRead treats
 * any inbound message that arrives while a heartbeat is pending as its acknowledgement, so it
 * cancels the task and reports success. If the task instead finds the full interval passed with no
 * read, it reports failure with a retry flag taken from a consecutive-failure counter. initialize
 * builds the task on add, register, active or the first heartbeat, and destroy clears all state
 * and listeners when the push client's current context goes inactive or is removed.
 */
package com.heytap.mcs.pushchannel.longconnector.core;

import com.heytap.mcs.client.PushClientManager;
import com.heytap.mcs.client.task.TaskManager;
import com.heytap.mcs.log.Logger;
import com.heytap.mcs.pushchannel.longconnector.McsDeviceInfo;
import com.heytap.mcs.pushchannel.longconnector.PushMessageSender;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.concurrent.ScheduledFuture;
import io.netty.util.internal.ObjectUtil;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 长连接心跳处理
 */
public class HeartBeatLongConnectHandler extends ChannelDuplexHandler implements PushMessageSender.HeartBeatListener {

    private static final String logTag = "Debug_" + HeartBeatLongConnectHandler.class.getSimpleName();
    /***
     * 最小空闲时间，1毫秒
     */
    private static final long minIdleNanos = TimeUnit.MILLISECONDS
        .toNanos(1);
    /**
     * 记录心跳发送时间，-1表示无待确认的心跳
     */
    protected volatile long lastHeartBeatReadTime = -1;
    /**
     * 心跳任务状态
     * 0 初始状态
     * 1 初始化完成
     */
    private byte state; // 0 - initial, 1 - initialized
    /**
     * 心跳时长
     */
    private final long readerIdleNanos;
    /**
     * 读超时任务
     */
    private ReaderIdleTimeoutTask idleTask;

    /**
     * 当前心跳任务的ScheduledFuture
     */
    public ScheduledFuture<?> heartBeatFuture;
    /**
     * 长连接状态变化
     */
    private LongConnectStatusListener statusListener;
    /**
     * 心跳事件监听
     */
    private LongConnectStatusListener.HeartBeatCallback heartBeatListener;

    /**
     * 已开启心跳检测
     */
    private static volatile boolean readerIdleEnabled = false;


    /**
     * Takes the interval from McsDeviceInfo and passes it through the int constructor, so it is
     * read as seconds.
     */
    public HeartBeatLongConnectHandler() {
        this(McsDeviceInfo.getInstance().getSocketHeartBeatTimeInterval());
    }

    public HeartBeatLongConnectHandler(int readerIdleTime) {
        this(readerIdleTime, TimeUnit.SECONDS);
    }

    public HeartBeatLongConnectHandler(long readerIdleTime, TimeUnit unit) {
        Logger.debug(logTag, "HeartBeatLongConnectHandler() constructor "
            + ": readerIdleTime : " + readerIdleTime + " time unit : " + unit);
        ObjectUtil.checkNotNull(unit, "unit");

        // A non-positive time gives 0, which turns the timeout off.
        // Positive times are floored at 1 ms: 500 microseconds becomes 1,000,000 ns.
        if (readerIdleTime <= 0) {
            this.readerIdleNanos = 0;
        } else {
            this.readerIdleNanos =
                Math.max(unit.toNanos(readerIdleTime), minIdleNanos);
        }
    }

    /**
     * Cancels the pending future without interrupting it and drops both listeners, so callers must
     * set the listeners again before the next connection reports anything.
     */
    private void destroy() {
        Logger.debug(logTag, "destroy() begin and will reset status.");
        //复位长连接状态
        this.state = 0;
        if (heartBeatFuture != null) {
            heartBeatFuture.cancel(false);
            heartBeatFuture = null;
        }
        this.statusListener = null;
        this.heartBeatListener = null;
        this.idleTask = null;
    }

    /**
     * 初始化ChannelHandler，创建心跳超时任务
     */
    private void initialize(ChannelHandlerContext ctx) {
        Logger.debug(logTag, "initialize() begin and current state : " + state);
        if (ctx == null) {
            Logger.debug(logTag, "initialize() but channel context is null and will return initialize() .");
            state = 0;
            return;
        } else {
            Logger.debug(logTag, "initialize()  mContext and initialize task .");
        }

        if (state != 1) {
            state = 1;
            //取消上个循环任务
            if (this.idleTask != null) {
                this.idleTask.cancel();
                this.idleTask = null;
            }
            this.idleTask = new ReaderIdleTimeoutTask(ctx);
        } else {
            Logger.debug(logTag, "current state is 1 and will return .");
        }

    }


    /**
     * Serves as the single time source for the timeout task's elapsed-time check against
     * lastHeartBeatReadTime.
     */
    long nanoTime() {
        return System.nanoTime();
    }


    /**
     * Is called when the heart beat event is triggled.
     */
    @Override
    public void onHeartBeat(ChannelHandlerContext channelHandlerContext, long sendHeartBeatTime) {
        Logger.debug(logTag, "onHeartBeatTriggled : " + sendHeartBeatTime
            +  " channelHandlerContext : " + channelHandlerContext);
        if (channelHandlerContext == null) {
            if (statusListener != null) {
                statusListener.onException(channelHandlerContext,
                    new IllegalStateException("channel context is null exception"));
            }
            return;
        }

        if (state == 0) {
            initialize(channelHandlerContext);
        }


        // The pending time, task context and future are written on the handler found in the
        // context, while the delay comes from this instance's readerIdleNanos.
        ChannelHandler channelHandler = channelHandlerContext.handler();
        // 每次的onHeartBeat事件触发，都对应一个任务
        if (channelHandler instanceof HeartBeatLongConnectHandler) {
            HeartBeatLongConnectHandler heartBeatLongConnectHandler = (HeartBeatLongConnectHandler) channelHandler;
            ReaderIdleTimeoutTask readerIdleTimeoutTask =
                heartBeatLongConnectHandler.idleTask.withContext(channelHandlerContext);
            heartBeatLongConnectHandler.lastHeartBeatReadTime = sendHeartBeatTime;
            // With the timeout off (0 ns) nothing is scheduled, so the heartbeat stays pending
            // until some read clears it.
            if (readerIdleNanos > 0) {
                heartBeatLongConnectHandler.heartBeatFuture = scheduleTask(channelHandlerContext,
                    readerIdleTimeoutTask, readerIdleNanos, TimeUnit.NANOSECONDS);
            }
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        Logger.debug(logTag, "channelActive() begin and will call initialize");
        initialize(ctx);
        if (statusListener != null) {
            Logger.debug(logTag, "channelActive() happened and will call longConnectStatusListener.onChannelActive() ");
            statusListener.onChannelActive(ctx);
        } else {
            Logger.debug(logTag, "channelActive() happened but longConnectStatusListener is null ");
        }

        PushClientManager.getInstance().setRetryCount(0);
        TaskManager.getInstance().runPendingTasks();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        Logger.debug(logTag, "channelInactive() begin");

        PushClient pushClient = PushClientManager.getInstance().getPushClient();
        if (pushClient == null) {
            return;
        }
        //若是之前的连接触发的永久断开，不影响后面初始化的连接
        if (ctx != pushClient.getChannelContext()) {
            Logger.debug(logTag, "channelInactive() but not the same channelContext with pushClient and return .");
            return;
        }

        //若是一个新创建的连接触发的永久断开，则需断开心跳
        if (ctx.channel().isActive()) {
            Logger.debug(logTag, "channelInactive() and the same with pushClient but channel active and will return .");
            return;
        }

        // Reached only when the context belongs to the push client's current connection and that
        // channel is really inactive; the listener is told before destroy clears it.
        if (statusListener != null) {
            statusListener.onChannelInactive(ctx);
        }

        destroy();
    }


    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        Logger.debug(logTag, "channelRead() begin");
        if (readerIdleNanos > 0) {
            readerIdleEnabled = true;
        }
        // Captured before the pending time is reset to -1 so both callbacks still get the
        // heartbeat's send time; it stays -1 for ordinary reads.
        long lastHeartBeatReadTrg = lastHeartBeatReadTime;
        boolean isUserRead = true;

        Logger.debug(logTag, "channelRead and lastHeartBeatReadTime is : " + lastHeartBeatReadTime);
        if (lastHeartBeatReadTime > 0) {
            isUserRead = false;
            Logger.debug(logTag, "channelRead and will trigger heartBeat success .");
            //若成功读到任意数据，即可取消本轮心跳任务且复位相关状态
            if (idleTask != null) {
                idleTask.cancel();
            }
            lastHeartBeatReadTime = -1;
            //心跳回调回去
            if (heartBeatListener != null) {
                heartBeatListener.onSuccess(lastHeartBeatReadTrg, true);
            }
            // Passing false zeroes the failure counter and clears the cancelled flag that cancel()
            // just set, so the same task is reusable for the next heartbeat.
            if (idleTask != null && ctx.handler() instanceof HeartBeatLongConnectHandler) {
                HeartBeatLongConnectHandler heartBeatLongConnectHandler = (HeartBeatLongConnectHandler) ctx.handler();
                idleTask.resetIdleState(heartBeatLongConnectHandler, isUserRead);
            }
        }

        if (statusListener != null) {
            statusListener.onRead(ctx, msg, isUserRead, lastHeartBeatReadTrg);
        }

        // 读取处理结束，复位心跳检测标记
        readerIdleEnabled = false;
    }

    @Override
    public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
        Logger.debug(logTag, "channelRegistered() begin");
        // Only initializes when the channel is already active; otherwise channelActive does it,
        // and the event is still passed on through super.
        if (ctx.channel().isActive()) {
            Logger.debug(logTag, "channelRegistered() and channel active will call initialize() ");
            initialize(ctx);
        } else {
            Logger.debug(logTag, "channelRegistered() and channel not active not call initialize() ");
        }
        super.channelRegistered(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        Logger.debug(logTag, "exceptionCaught() , the exception case is  : "
            + (cause == null ? "Empty" : cause.toString()));
        // The exception goes only to the status listener and is not passed on to later handlers.
        if (statusListener != null) {
            statusListener.onException(ctx, cause);
        }
    }

    /**
     * 延迟任务执行
     */
    ScheduledFuture<?> scheduleTask(ChannelHandlerContext ctx, Runnable runnableTask, long delay,
        TimeUnit unit) {
        Logger.debug(logTag, "schedule() begin .");
        if (ctx == null) {
            Logger.debug(logTag, "schedule() channelHandlerContext is null .");
            return null;
        }
        if (ctx.executor() == null) {
            Logger.debug(logTag, "schedule ctx.executor is null .");
            return null;
        }
        return ctx.executor().schedule(runnableTask, delay, unit);
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
        Logger.debug(logTag, "handlerAdded() begin");
        // A handler added before the channel is registered and active waits for channelRegistered
        // or channelActive to initialize it.
        if (ctx.channel().isActive() && ctx.channel().isRegistered()) {
            initialize(ctx);
            Logger.debug(logTag, "handlerAdded() after init");
        } else {
            Logger.debug(logTag, "handlerAdded() but channel not active and channel not registered , not initialize()");
        }
    }

    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
        Logger.debug(logTag, "handlerRemoved() begin , will call destroy()");

        // Tears down only when the removed handler's context is the push client's current one, so
        // removing the handler from a replaced connection leaves the live heartbeat state alone.
        PushClient pushClient = PushClientManager.getInstance().getPushClient();
        if (pushClient == null) {
            return;
        }

        //若是被移除Handler的连接对应的长连接已重连，则不操作
        if (ctx != pushClient.getChannelContext()) {
            Logger.debug(logTag, "handlerRemoved() but not the same channelContext with pushClient and return .");
            return;
        }

        destroy();
    }


    public void setHeartBeatListener(LongConnectStatusListener.HeartBeatCallback heartBeatListener) {
        this.heartBeatListener = heartBeatListener;
    }

    public void setStatusListener(LongConnectStatusListener statusListener) {
        this.statusListener = statusListener;
    }


    /**
     * 内部类抽象任务类
     */
    private abstract static class AbstractIdleTask implements Runnable {
        /**
         * 当前任务对应的ChannelHandlerContext
         */
        protected ChannelHandlerContext context;
        /**
         * 本任务是否已取消
         */
        protected volatile boolean cancelled = false;

        AbstractIdleTask(ChannelHandlerContext context) {
            Logger.debug(logTag, "AbstractIdleTask() is in constructed().");
            this.context = context;
        }

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            Logger.debug(logTag, "AbstractIdleTask task started .");
            // A closed channel ends the task silently without any callback or reset.
            if (!context.channel().isOpen()) {
                return;
            }

            handleIdle(context);
        }

        protected abstract void handleIdle(ChannelHandlerContext ctx);
    }

    /***
     * 内部类 读超时任务
     */
    private final class ReaderIdleTimeoutTask extends AbstractIdleTask {
        /**
         * 心跳连续失败次数
         */
        private AtomicInteger failureCount = new AtomicInteger(0);

        ReaderIdleTimeoutTask(ChannelHandlerContext ctx) {
            super(ctx);
            Logger.debug(logTag, "after ReaderIdleTimeoutTask has been  constructed .");
        }

        private ReaderIdleTimeoutTask withContext(ChannelHandlerContext ctx) {
            this.context = ctx;
            return this;
        }

        /**
         * 复位任务状态并取消当前心跳任务
         *
         * @param resetFailure 是否为心跳超时
         */
        private void resetIdleState(HeartBeatLongConnectHandler heartBeatLongConnectHandler, boolean resetFailure) {
            cancelled = false;
            //connect timeout
            if (resetFailure) {
                // With resetFailure true the counter is cleared only after it reached 3, so
                // timeouts give 1, 2, 3 and the fourth starts again at 1.
                if (failureCount.get() >= 3) {
                    failureCount.set(0);
                }
            } else {
                failureCount.set(0);
            }
            readerIdleEnabled = false;
            if (heartBeatLongConnectHandler.heartBeatFuture != null) {
                heartBeatLongConnectHandler.heartBeatFuture.cancel(true);
            }
        }

        @Override
        public void cancel() {
            super.cancel();
            // Works on the outer handler's heartBeatFuture, the one scheduled by that handler's
            // own reschedules.
            if (heartBeatFuture == null) {
                return;
            }

            if (!heartBeatFuture.isCancelled() && heartBeatFuture.isCancellable()) {
                heartBeatFuture.cancel(true);
            }
        }

        @Override
        protected void handleIdle(ChannelHandlerContext ctx) {
            Logger.debug(logTag, "ReaderIdleTimeoutTask started .");
            long nextDelay = readerIdleNanos;
            if (!(ctx.handler() instanceof HeartBeatLongConnectHandler)) {
                return;
            }
            boolean resetFailure = false;
            HeartBeatLongConnectHandler heartBeatLongConnectHandler = (HeartBeatLongConnectHandler) ctx.handler();
            // A negative value means the heartbeat was already acknowledged or timed out, so a
            // late run does nothing.
            if (heartBeatLongConnectHandler.lastHeartBeatReadTime < 0) {
                return;
            }
            //计算剩余等待时间
            if (!readerIdleEnabled) {
                // Example: interval 30 s and heartbeat sent 25 s ago gives a next delay of 5 s and
                // a reschedule; sent 30.2 s ago gives -0.2 s and a timeout.
                long activeTime = nanoTime() - heartBeatLongConnectHandler.lastHeartBeatReadTime;
                nextDelay -= activeTime;
            }
            Logger.debug(logTag, "run() action next delay time : " + nextDelay);
            // A run after cancel() only clears the flag and zeroes the failure counter, with no
            // callback.
            if (cancelled) {
                resetIdleState(heartBeatLongConnectHandler, resetFailure);
                return;
            }
            if (nextDelay <= 0) {
                if (heartBeatLongConnectHandler.lastHeartBeatReadTime > 0) {
                    long lastHeartBeatSendTime = heartBeatLongConnectHandler.lastHeartBeatReadTime;
                    heartBeatLongConnectHandler.lastHeartBeatReadTime = -1;
                    resetFailure = true;
                    resetIdleState(heartBeatLongConnectHandler, resetFailure);
                    if (heartBeatLongConnectHandler.heartBeatListener != null) {
                        // The retry flag is true for the first and second timeouts in a row (count
                        // 1 and 2) and false on the third (count 3).
                        heartBeatLongConnectHandler.heartBeatListener.onFailure(lastHeartBeatSendTime,
                            failureCount.incrementAndGet() < 3);
                    }
                }
            } else {
                // A run that fired before the interval was used up reschedules itself for the
                // remainder instead of failing.
                heartBeatFuture = scheduleTask(ctx, this, nextDelay, TimeUnit.NANOSECONDS);
            }
        }
    }


}
