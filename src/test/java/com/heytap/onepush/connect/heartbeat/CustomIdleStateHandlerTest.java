package com.heytap.onepush.connect.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * The connection's heartbeat timer, as RealConnection sets it: all-idle only, so a heartbeat is due
 * when nothing was read or written for the interval, counted on the elapsed-realtime clock.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomIdleStateHandlerTest {

    private final List<Object> events = new ArrayList<>();

    private EmbeddedChannel channelWith(CustomIdleStateHandler handler) {
        return new EmbeddedChannel(handler, new ChannelInboundHandlerAdapter() {
            @Override
            public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
                events.add(evt);
            }
        });
    }

    /** Runs the pending check on the channel once the scheduler hands it over; the check then arms a new task. */
    private static void runCheck(CustomIdleStateHandler handler, EmbeddedChannel channel) throws Exception {
        Object pending = handler.allIdleTask;
        long end = System.currentTimeMillis() + 60000;
        while (handler.allIdleTask == pending && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            if (handler.allIdleTask.isDone()) {
                channel.runPendingTasks();
            }
        }
    }

    @Test
    public void silenceFiresTheHeartbeatEachInterval() throws Exception {
        CustomIdleStateHandler handler = new CustomIdleStateHandler(0L, 0L, 200L, TimeUnit.MILLISECONDS);
        EmbeddedChannel channel = channelWith(handler);

        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        runCheck(handler, channel);
        assertEquals(Arrays.asList(IdleStateEvent.FIRST_ALL_IDLE_STATE_EVENT), events);

        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        runCheck(handler, channel);
        assertEquals(Arrays.asList(IdleStateEvent.FIRST_ALL_IDLE_STATE_EVENT, IdleStateEvent.ALL_IDLE_STATE_EVENT), events);
        channel.finishAndReleaseAll();
    }

    @Test
    public void trafficPostponesTheHeartbeat() throws Exception {
        CustomIdleStateHandler handler = new CustomIdleStateHandler(0L, 0L, 200L, TimeUnit.MILLISECONDS);
        EmbeddedChannel channel = channelWith(handler);

        ShadowSystemClock.advanceBy(Duration.ofMillis(150));
        channel.writeInbound("message");
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        runCheck(handler, channel);
        assertTrue(events.isEmpty());

        // The check rearmed itself for the 100 ms left since the read.
        ShadowSystemClock.advanceBy(Duration.ofMillis(150));
        runCheck(handler, channel);
        assertEquals(Arrays.asList(IdleStateEvent.FIRST_ALL_IDLE_STATE_EVENT), events);
        channel.finishAndReleaseAll();
    }

    @Test
    public void trafficJustAfterArmingStillLeadsToTheHeartbeat() throws Exception {
        CustomIdleStateHandler handler = new CustomIdleStateHandler(0L, 0L, 200L, TimeUnit.MILLISECONDS);
        EmbeddedChannel channel = channelWith(handler);

        ShadowSystemClock.advanceBy(Duration.ofMillis(150));
        channel.writeInbound("message");
        ShadowSystemClock.advanceBy(Duration.ofMillis(120));
        // 80 ms remain since the read, so the check runs again on the channel's executor.
        while (handler.allIdleFuture == null) {
            Thread.sleep(10);
            channel.runPendingTasks();
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        channel.advanceTimeBy(100, TimeUnit.MILLISECONDS);
        channel.runPendingTasks();
        assertEquals(Arrays.asList(IdleStateEvent.FIRST_ALL_IDLE_STATE_EVENT), events);
        channel.finishAndReleaseAll();
    }
}
