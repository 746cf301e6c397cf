package com.heytap.onepush.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;

import com.heytap.env.TestEnv;
import com.heytap.push.codec.mqtt.MqttMessage;
import com.heytap.push.codec.mqtt.MqttMessageType;
import com.heytap.welsaria.ip.model.IPItem;
import com.heytap.welsaria.ip.model.IPSourceType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.deviceid.DeviceIdManager;
import app.push.channel.ChannelChecker;
import app.push.channel.ChannelManager;
import com.heytap.mcs.McsApplicationTest;
import ip.source.DebugIpSource;
import pilotserver.PilotServerStub;
import pushserver.PushServerStub;
import tangram.cloudconfig.ChannelNotifier;

@RunWith(RobolectricTestRunner.class)
public class ChannelConfigServiceTest {
    private final PushServerStub push = new PushServerStub(PushServerStub.Protocol.OMTT);
    private PilotServerStub pilot;

    @After
    public void tearDown() {
        System.clearProperty(TestEnv.PILOT_URL);
        DebugIpSource.getInstance().setFakeSource(null);
        DebugIpSource.getInstance().setEnabled(false);
        push.close();
        pilot.close();
    }

    /**
     * The scheduled channel job asks the channel server; its answer moves the device from
     * TaldaLor's channel to the push channel and keeps the server's interval; the WelsaRia connection,
     * started with the start, reaches the push server.
     */
    @Test
    public void channelJobSwitchesToPushChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        pilot = new PilotServerStub();
        pilot.ttlSeconds = 43200;
        System.setProperty(TestEnv.PILOT_URL, pilot.url());
        int port = push.start();
        DebugIpSource.getInstance().setFakeSource(info -> Collections.singletonList(IPItem.of("localhost", "127.0.0.1", port, IPSourceType.DEBUG)));
        DebugIpSource.getInstance().setEnabled(true);
        McsApplicationTest.awaitStartup();
        // WelsaRia's start schedules the channel job last, after its initialized flag.
        for (int i = 0; i < 1200 && app.getSystemService(JobScheduler.class).getPendingJob(ChannelNotifier.JOB_ID) == null; i++) {
            Thread.sleep(50);
        }
        // The start's WelsaRia leaves the push channel off and schedules the channel job.
        assertEquals(0, ChannelManager.InstanceHolder.getInstance().getChannelId());
        pilot.setChannel(DeviceIdManager.Holder.getInstance().getDeviceIdString(), 1);

        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(ChannelNotifier.JOB_ID);
        assertEquals(ChannelConfigService.class.getName(), job.getService().getClassName());
        ChannelConfigService service = Robolectric.buildService(ChannelConfigService.class).create().get();
        assertTrue(service.onStartJob(new JobParameters(null, null, job.getId(), null, null, null, 0, false, false, false, null, null, null)));
        for (int i = 0; i < 1200 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        assertEquals(1, pilot.checks.size());
        assertEquals(1, ChannelManager.InstanceHolder.getInstance().getChannelId());
        // The check keeps the server's TTL and its time.
        assertEquals(43200000L, ChannelChecker.getMinCheckInterval());
        assertTrue(ChannelChecker.isCheckedTooFrequently("test"));
        for (Object o; (o = push.next(60)) != null; ) {
            if (((MqttMessage) o).fixedHeader().messageType == MqttMessageType.CONNECT) {
                return;
            }
        }
        throw new AssertionError("no connection to the push server");
    }
}
