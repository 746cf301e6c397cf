package com.heytap.mcs.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.heytap.env.TestEnv;
import com.heytap.mcs.biz.statistics.agent.AgentManager;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.mmkv.AppRegisterStore;

import app.push.whitelist.ClientManager;
import app.util.DeviceIdStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import statserver.StatServerStub;

@RunWith(RobolectricTestRunner.class)
public class StatisticsAlarmTest {

    @After
    public void tearDown() {
        System.clearProperty(TestEnv.STATISTICS_URL);
    }

    /**
     * The repeating statistics alarm that ClientManager arms starts the push service, which, once
     * an app has registered (the reset flag cleared) and the network is up, uploads the events
     * recorded before it to the statistics server.
     */
    @Test
    public void repeatAlarmUploadsRecordedEvents() throws Exception {
        try (StatServerStub server = new StatServerStub()) {
            System.setProperty(TestEnv.STATISTICS_URL, server.url());
            Context context = RuntimeEnvironment.getApplication();
            DeviceIdStore.saveDeviceId(context, "device-0123456789abcdef01");
            AppRegisterStore.getInstance().setBooleanValue("is_reset", false);
            HashMap<String, String> map = new HashMap<>();
            map.put("task_id", "task-9");
            // Recorded on this thread, so that it is stored before the alarm.
            AgentManager.getInstance().track(context, StatisticUtil.LOG_TAG_MESSAGE, "push_show", map);

            ClientManager.getInstance().initStaticAlarm(false);
            Intent repeat = null;
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
                Intent fired = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
                repeat = fired != null && fired.getIntExtra("message", 0) == 4113 ? fired : repeat;
            }
            Class<?> service = Class.forName(context.getPackageManager().resolveService(repeat, 0).serviceInfo.name);
            Robolectric.buildService((Class<? extends Service>) service, repeat).create().startCommand(0, 1);

            List<JSONObject> sent = List.of();
            for (int i = 0; i < 1200 && sent.isEmpty(); i++) {
                Thread.sleep(50);
                sent = server.events.stream().filter(e -> "push_show".equals(e.optString("eventId"))).collect(Collectors.toList());
            }
            assertEquals(1, sent.size());
            assertEquals("task-9", sent.get(0).getJSONObject("properties").getString("task_id"));
        }
    }
}
