/*
 * Watches a Netty channel for read idleness, write idleness and combined idleness, and fires
 * IdleStateEvents down the pipeline when a configured timeout passes. The Netty lifecycle
 * callbacks call initialize once, guarded by state; it stamps both activity times and creates one
 * ActionTask per enabled timeout. Reads and completed writes update the timestamps and reset the
 * first-event flags. Each task's execute moves onto the channel's event loop to run its check,
 * which either fires an event and builds a full-period replacement task, or waits again for the
 * remaining time. destroy, on removal or inactivity, cancels pending futures and tasks and sets
 * state to 2 so the handler is never initialized again.
 */
package com.heytap.onepush.connect.heartbeat;

import android.os.SystemClock;

import com.heytap.onepush.connect.tools.ThreadPools;

import androidx.annotation.NonNull;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.concurrent.EventExecutor;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import action.runtime.ActionTask;
import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import app.log3.Logger2;
import timing.TimeUtils;

public class CustomIdleStateHandler extends ChannelDuplexHandler {
    public static final String TAG = "Action";
    /**
     * Remainders shorter than this many milliseconds are waited out with executor.schedule instead
     * of a new ActionTask.
     */
    public static final long DELAY_THRESHOLD_MS = 100L;
    /**
     * Floor for enabled timeouts, so a positive value that converts to 0 ms still enables
     * checking.
     */
    public static final long MIN_TIMEOUT_MILLIS =
            TimeUnit.MILLISECONDS.toMillis(1);

    // Not create a new ChannelFuture every time.
    public final ChannelFutureListener writeListener =
            new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    // Runs when a write completes, so lastWriteTime marks completion rather than
                    // the write call. Resetting both flags makes the next writer-idle or all-idle
                    // event after this activity a FIRST_ variant.
                    lastWriteTime = now();
                    firstAllIdle = true;
                    firstWriterIdle = true;
                }
            };

    /**
     * A value of 0 means that kind of idleness is never checked; otherwise it is at least
     * MIN_TIMEOUT_MILLIS.
     */
    public final long readerIdleTimeMillis;
    public final long writerIdleTimeMillis;
    public final long allIdleTimeMillis;

    /**
     * Set only when a check waits out a remainder below DELAY_THRESHOLD_MS; kept so destroy can
     * cancel it.
     */
    public volatile ScheduledFuture<?> readerIdleFuture;
    public volatile ScheduledFuture<?> writerIdleFuture;
    public volatile ScheduledFuture<?> allIdleFuture;
    /**
     * Each field holds the newest task for its timeout and is replaced every time a check runs.
     */
    public volatile ActionTask readerIdleTask;
    public volatile ActionTask writerIdleTask;
    public volatile ActionTask allIdleTask;


    /**
     * Times come from SystemClock.elapsedRealtime, in milliseconds; lastReadTime is stamped when a
     * read batch completes, not for each message.
     */
    public volatile long lastReadTime;
    public volatile long lastWriteTime;

    public boolean firstReaderIdle = true;
    public boolean firstWriterIdle = true;
    public boolean firstAllIdle = true;
    /**
     * True between channelRead and channelReadComplete; while set, the reader and all-idle checks
     * count the full timeout as remaining, so an ongoing read is never reported idle.
     */
    public volatile boolean reading;

    /**
     * Goes to 1 on the first initialize and to 2 on destroy and never returns to 0, so a destroyed
     * handler stays inert even if it is added again.
     */
    public volatile int state; // 0 - none, 1 - initialized, 2 - destroyed

    /**
     * @param readerIdleTime 读
     * @param writerIdleTime 写
     * @param allIdleTime 读写
     */
    public CustomIdleStateHandler(
            int readerIdleTime, int writerIdleTime, int allIdleTime) {
        // Treats the int values as seconds, e.g. (30, 0, 0) gives a 30000 ms reader timeout with
        // writer and all-idle checks disabled.
        this(readerIdleTime, writerIdleTime, allIdleTime,
                TimeUnit.SECONDS);
    }

    /**
     * @param readerIdleTime 读
     * @param writerIdleTime 写
     * @param allIdleTime 读写
     * @param unit 单位
     */
    public CustomIdleStateHandler(
            long readerIdleTime, long writerIdleTime, long allIdleTime,
            TimeUnit unit) {
        if (unit == null) {
            throw new NullPointerException("unit is null");
        }

        // A zero or negative value disables the check. For example, 500 with MICROSECONDS converts
        // to 0 ms and is raised to 1 ms, while 30 SECONDS becomes 30000 ms.
        if (readerIdleTime <= 0) {
            readerIdleTimeMillis = 0L;
        } else {
            readerIdleTimeMillis =
                    Math.max(unit.toMillis(readerIdleTime), MIN_TIMEOUT_MILLIS);
        }
        if (writerIdleTime <= 0) {
            writerIdleTimeMillis = 0L;
        } else {
            writerIdleTimeMillis =
                    Math.max(unit.toMillis(writerIdleTime), MIN_TIMEOUT_MILLIS);
        }
        if (allIdleTime <= 0) {
            allIdleTimeMillis = 0L;
        } else {
            allIdleTimeMillis =
                    Math.max(unit.toMillis(allIdleTime), MIN_TIMEOUT_MILLIS);
        }
    }

    /**
     * Return the readerIdleTime that was given when instance this class in milliseconds.
     */
    public long getReaderIdleTimeInMillis() {
        return readerIdleTimeMillis;
    }

    /**
     * Return the writerIdleTime that was given when instance this class in milliseconds.
     */
    public long getWriterIdleTimeInMillis() {
        return writerIdleTimeMillis;
    }

    /**
     * Return the allIdleTime that was given when instance this class in milliseconds.
     */
    public long getAllIdleTimeInMillis() {
        return allIdleTimeMillis;
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
        // The channel must be both active and registered here, because the tasks use
        // ctx.executor() once they run.
        if (ctx.channel() != null
            && ctx.channel().isActive()
            && ctx.channel().isRegistered()) {
            // channelActive() event has been fired already, which means this.channelActive() will
            // not be invoked. We have to initialize here instead.
            initialize(ctx);
        }
    }

    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
        // Removing the handler stops all timers and leaves state at 2.
        destroy();
    }

    @Override
    public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
        // Initialize early if channel is active already.
        if (ctx.channel() != null && ctx.channel().isActive()) {
            // If this fires, initialize's state guard turns the later channelActive call into a
            // no-op.
            initialize(ctx);
        }
        super.channelRegistered(ctx);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // This method will be invoked only if this handler was added
        // before channelActive() event is fired.  If a user adds this handler
        // after the channelActive() event, initialize() will be called by handlerAdded().
        initialize(ctx);
        super.channelActive(ctx);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // Timers stop before the event goes on, so no idle event follows the inactive event.
        destroy();
        super.channelInactive(ctx);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Only tracked when a reader or all-idle timeout is enabled; a writer-only handler ignores
        // reads.
        if (readerIdleTimeMillis > 0 || allIdleTimeMillis > 0) {
            reading = true;
            firstAllIdle = true;
            firstReaderIdle = true;
        }
        ctx.fireChannelRead(msg);
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        if (readerIdleTimeMillis > 0 || allIdleTimeMillis > 0) {
            // Stamped once per read batch; the checks measure idleness from here unless reading is
            // still true.
            lastReadTime = SystemClock.elapsedRealtime();
            reading = false;
        }
        ctx.fireChannelReadComplete();
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        // Allow writing with void promise if handler is only configured for read timeout events.
        if (writerIdleTimeMillis > 0 || allIdleTimeMillis > 0) {
            // A void promise cannot take listeners; unvoid yields one that can, so writeListener
            // can stamp the write time when the write finishes.
            ChannelPromise unvoid = promise.unvoid();
            unvoid.addListener(writeListener);
            ctx.write(msg, unvoid);
        } else {
            ctx.write(msg, promise);
        }
    }

    /**
     * Is called when an {@link IdleStateEvent} should be fired. This implementation calls
     * {@link ChannelHandlerContext#fireUserEventTriggered(Object)}.
     */
    public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent evt) throws Exception {
        // Called from the check methods, which pass anything it throws to fireExceptionCaught;
        // override to handle idle events in place of forwarding them.
        ctx.fireUserEventTriggered(evt);
    }

    private void initialize(ChannelHandlerContext ctx) {
        // Avoid the case where destroy() is called before scheduling timeouts.
        switch (state) {
            case 1:
            case 2:
                return;
            default:
                break;
        }

        // Both timestamps start at initialization, so the first timeout counts from activation
        // rather than from zero.
        state = 1;

        // Initialize the time stamps.
        lastReadTime = lastWriteTime = SystemClock.elapsedRealtime();

        // Schedule checks for the initial state.
        if (readerIdleTimeMillis > 0) {
            readerIdleTask = new ReaderIdleTask(ctx, readerIdleTimeMillis);
            registerTask(readerIdleTask);
        }
        if (writerIdleTimeMillis > 0) {
            writerIdleTask = new WriterIdleTask(ctx, writerIdleTimeMillis);
            registerTask(writerIdleTask);
        }
        if (allIdleTimeMillis > 0) {
            allIdleTask = new AllIdleTask(ctx, allIdleTimeMillis);
            registerTask(allIdleTask);
        }
    }

    private void destroy() {
        // Set before any cancelling, so an initialize call that arrives later returns without
        // scheduling.
        state = 2;

        // cancel(false) lets a check that is already running finish and does not interrupt it.
        if (readerIdleFuture != null) {
            readerIdleFuture.cancel(false);
            readerIdleFuture = null;
        }
        if (writerIdleFuture != null) {
            writerIdleFuture.cancel(false);
            writerIdleFuture = null;
        }
        if (allIdleFuture != null) {
            allIdleFuture.cancel(false);
            allIdleFuture = null;
        }
        cancelTask(readerIdleTask);
        cancelTask(writerIdleTask);
        cancelTask(allIdleTask);
    }

    public static void registerTask(ActionTask task) {
        ThreadPools.cancelActionAsync(task);
    }

    public static void scheduleTask(ActionTask task) {
        ThreadPools.cancelActionAsync(task);
    }

    public static void cancelTask(ActionTask task) {
        ThreadPools.cancelAction(task);
    }

    public static void runInLoop(EventExecutor executor, Runnable runnable) {
        executeSafely(executor, runnable);
    }

    /**
     * A null executor is skipped silently; an exception from execute, such as a rejection after
     * the event loop shuts down, is logged and not rethrown.
     */
    public static void executeSafely(EventExecutor executor, Runnable runnable) {
        try {
            if (executor != null) {
                executor.execute(runnable);
            }
        } catch (Exception e) {
            ErrorLogger.log("runCommandInLoop e: ", e, TAG);
        }
    }

    /**
     * Monotonic time since boot, unaffected by wall-clock changes, matching the timestamps set
     * elsewhere in the handler.
     */
    public static long now() {
        return SystemClock.elapsedRealtime();
    }

    public final class ReaderIdleTask extends IdleTimeoutTask {
        public final ChannelHandlerContext context;

        public ReaderIdleTask(@NonNull ChannelHandlerContext ctx, long delay) {
            super(12, delay);
            this.context = ctx;
        }

        @Override
        public void execute() {
            // The check runs on the channel's event loop, the same thread that runs channelRead
            // and write for this context, rather than on the thread that ran the task.
            runInLoop(context.executor(), this::checkReaderIdle);
        }

        private void checkReaderIdle() {
            // On a closed channel no replacement is made, so the chain of checks ends here.
            if (context.channel() == null || !context.channel().isOpen()) {
                return;
            }
            // For example, with a 30000 ms timeout and the last read 25000 ms ago, nextDelay is
            // 5000 and a new task waits 5000 ms. At 29950 ms ago, nextDelay is 50 and goes to
            // executor.schedule. At 31000 ms ago it is -1000 and the event fires.
            long nextDelay = readerIdleTimeMillis;
            if (!reading) {
                nextDelay -= SystemClock.elapsedRealtime() - lastReadTime;
            }
            if (nextDelay <= 0) {
                // The replacement is built before the event fires, so an exception from
                // channelIdle does not stop later checks.
                readerIdleTask = new ReaderIdleTask(context, readerIdleTimeMillis);
                registerTask(readerIdleTask);
                try {
                    IdleStateEvent event;
                    // Only the first idle event since the last read is a FIRST_ variant;
                    // channelRead sets the flag back to true.
                    if (firstReaderIdle) {
                        firstReaderIdle = false;
                        event = IdleStateEvent.FIRST_READER_IDLE_STATE_EVENT;
                    } else {
                        event = IdleStateEvent.READER_IDLE_STATE_EVENT;
                    }
                    channelIdle(context, event);
                } catch (Throwable t) {
                    context.fireExceptionCaught(t);
                }
            } else {
                Logger2.debugWithTag(TAG, "ReaderIdleTimeoutTask nextDelay: " + TimeUtils.formatDuration(nextDelay));
                if (nextDelay < DELAY_THRESHOLD_MS) {
                    // The check itself is scheduled on the executor for the short remainder; this
                    // task has already run and would not run again.
                    readerIdleFuture = context.executor().schedule(this::checkReaderIdle, nextDelay, TimeUnit.MILLISECONDS);
                } else {
                    readerIdleTask = new ReaderIdleTask(context, nextDelay);
                    scheduleTask(readerIdleTask);
                }
            }
        }
    }

    public final class WriterIdleTask extends IdleTimeoutTask {
        public final ChannelHandlerContext context;

        public WriterIdleTask(@NonNull ChannelHandlerContext ctx, long delay) {
            super(13, delay);
            this.context = ctx;
        }

        @Override
        public void execute() {
            runInLoop(context.executor(), this::checkWriterIdle);
        }

        private void checkWriterIdle() {
            if (context.channel() == null || !context.channel().isOpen()) {
                return;
            }
            long lastWriteTime = CustomIdleStateHandler.this.lastWriteTime;
            // Unlike the reader check, this one ignores the reading flag and measures only from
            // the last completed write.
            long nextDelay = writerIdleTimeMillis - (SystemClock.elapsedRealtime() - lastWriteTime);
            if (nextDelay <= 0) {
                // Writer is idle - set a new timeout and notify the callback.
                writerIdleTask = new WriterIdleTask(context, writerIdleTimeMillis);
                registerTask(writerIdleTask);

                try {
                    IdleStateEvent event;
                    if (firstWriterIdle) {
                        firstWriterIdle = false;
                        event = IdleStateEvent.FIRST_WRITER_IDLE_STATE_EVENT;
                    } else {
                        event = IdleStateEvent.WRITER_IDLE_STATE_EVENT;
                    }
                    channelIdle(context, event);
                } catch (Throwable t) {
                    context.fireExceptionCaught(t);
                }
            } else {
                Logger2.debugWithTag(TAG, "WriterIdleTimeoutTask nextDelay: " + TimeUtils.formatDuration(nextDelay));
                if (nextDelay < DELAY_THRESHOLD_MS) {
                    // The same check runs again after the short remainder, and its result goes
                    // into writerIdleFuture so destroy can cancel it.
                    writerIdleFuture = context.executor().schedule(this::checkWriterIdle, nextDelay, TimeUnit.MILLISECONDS);
                } else {
                    writerIdleTask = new WriterIdleTask(context, nextDelay);
                    scheduleTask(writerIdleTask);
                }
            }
        }
    }

    public final class AllIdleTask extends IdleTimeoutTask {
        public final ChannelHandlerContext context;

        @Override
        public void execute() {
            runInLoop(context.executor(), this::checkAllIdle);
        }

        public AllIdleTask(@NonNull ChannelHandlerContext ctx, long delay) {
            super(11, delay);
            this.context = ctx;
        }

        public final void checkAllIdle() {
            if (context.channel() == null || !context.channel().isOpen()) {
                return;
            }
            // Idleness is measured from the later of the last read and the last write. For
            // example, with a 60000 ms timeout, a read 50000 ms ago and a write 10000 ms ago,
            // nextDelay is 50000.
            long nextDelay = allIdleTimeMillis;
            if (!reading) {
                nextDelay -= SystemClock.elapsedRealtime() - Math.max(lastReadTime, lastWriteTime);
            }
            if (nextDelay <= 0) {
                // Both reader and writer are idle - set a new timeout and
                // notify the callback.
                allIdleTask = new AllIdleTask(context, allIdleTimeMillis);
                registerTask(allIdleTask);

                try {
                    IdleStateEvent event;
                    if (firstAllIdle) {
                        firstAllIdle = false;
                        event = IdleStateEvent.FIRST_ALL_IDLE_STATE_EVENT;
                    } else {
                        event = IdleStateEvent.ALL_IDLE_STATE_EVENT;
                    }
                    channelIdle(context, event);
                } catch (Throwable t) {
                    context.fireExceptionCaught(t);
                }
            } else {
                Logger2.debugWithTag(TAG, "AllIdleTimeoutTask nextDelay: " + TimeUtils.formatDuration(nextDelay));
                if (nextDelay < DELAY_THRESHOLD_MS) {
                    // The remainder is below DELAY_THRESHOLD_MS, so the check is scheduled
                    // straight on the event loop and the result goes into allIdleFuture, where
                    // destroy can cancel it.
                    allIdleFuture = context.executor().schedule(this::checkAllIdle, nextDelay, TimeUnit.MILLISECONDS);
                } else {
                    allIdleTask = new AllIdleTask(context, nextDelay);
                    scheduleTask(allIdleTask);
                }
            }
        }
    }

    /**
     * Passes the flag and delay through to ActionTask; the reader, writer and all-idle tasks pass
     * 12, 13 and 11 as their flags.
     */
    public abstract static class IdleTimeoutTask extends ActionTask {

        public IdleTimeoutTask(int flag, long delay) {
            super(flag, delay);
        }

        @Override
        public int getAlarmType() {
            return 9;
        }
    }
}
