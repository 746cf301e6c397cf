package com.heytap.mcs.biz.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dratefen.aidl.IStatisticsApiService;
import com.heytap.env.TestEnv;
import com.heytap.mcs.biz.statistics.agent.AgentManager;
import com.heytap.mcs.biz.statistics.agent.OBusTrackProxyApiService;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.biz.statistics.data.FailedInsertedEventBean;
import com.heytap.mcs.biz.statistics.provider.StaticDBUtils;
import com.heytap.mcs.biz.statistics.service.StatisticsApiService;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import app.context.AppContextHolder;
import app.util.DeviceIdStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import statserver.StatServerStub;

@RunWith(RobolectricTestRunner.class)
public class StatisticsUploadTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        System.clearProperty(TestEnv.STATISTICS_URL);
    }

    /**
     * A push arrival recorded through StatisticUtil and a notification click built from the
     * message reach the statistics server with the next upload, and only once; an event whose id
     * breaks the id format is never sent.
     */
    @Test
    public void recordedEventsAreUploadedOnce() throws Exception {
        try (StatServerStub server = new StatServerStub()) {
            System.setProperty(TestEnv.STATISTICS_URL, server.url());
            DeviceIdStore.saveDeviceId(context, "device-0123456789abcdef01");
            NotificationMessage2 message = new NotificationMessage2();
            message.taskId = "task-7";
            message.setPackageName("com.example.news");
            message.appPackage = message.getPackageName();
            message.setAppId("app-7");
            StatisticUtil.statisticMessageArrive(context, message, "wifi", "push_arrive", "WIFI", "carrier-1");
            StatisticUtil.statisticEventApp(context, "bad id", new HashMap<>());
            OplusStatistics.onCommon(context, new EventModel.Builder(context).eventName("push_click").baseInfo(message));

            List<JSONObject> sent = uploadUntilSent(server, "push_arrive");
            JSONObject properties = sent.get(0).getJSONObject("properties");
            assertEquals("10002", sent.get(0).getString("logTag"));
            assertEquals("task-7", properties.getString("task_id"));
            assertEquals("com.example.news", properties.getString("app_package_name"));
            assertEquals("wifi", properties.getString("connect"));
            assertEquals("WIFI", properties.getString("network_type"));

            JSONObject click = uploadUntilSent(server, "push_click").get(0).getJSONObject("properties");
            assertEquals("task-7", click.getString("task_id"));
            assertEquals("com.example.news", click.getString("app_package_name"));

            AgentManager.getInstance().upload(context, 0L, "allAgent", 1);
            assertEquals(1, eventsNamed(server, "push_arrive").size());
            assertEquals(1, eventsNamed(server, "push_click").size());
            assertEquals(0, eventsNamed(server, "bad id").size());
        }
    }

    /**
     * Events the SDK refused wait in the missed-event table: each flush of the statistics service
     * hands on at most 30 of them again, with their original time, and deletes their rows; the
     * next flush sends them.
     */
    @Test
    public void missedEventsAreResentByServiceFlush() throws Exception {
        try (StatServerStub server = new StatServerStub()) {
            System.setProperty(TestEnv.STATISTICS_URL, server.url());
            for (int i = 1; i <= 31; i++) {
                ContentValues values = new ContentValues();
                values.put("logTap", "10002");
                values.put("eventId", "push_delete");
                values.put("eventTime", 1000L + i);
                values.put("logMap", "{\"task_id\":\"task-" + i + "\"}");
                StaticDBUtils.insertMissedEventTable(context, values);
            }
            IStatisticsApiService service = IStatisticsApiService.Stub.asInterface(
                    Robolectric.setupService(StatisticsApiService.class).onBind(new Intent()));

            service.flush(true, 0);
            List<FailedInsertedEventBean> left = StaticDBUtils.queryFailedEventInsertBean("event_table_missed_insert", null);
            assertEquals(1, left.size());
            assertEquals(1031L, left.get(0).getEventTime());
            service.flush(true, 0);
            assertNull(StaticDBUtils.queryFailedEventInsertBean("event_table_missed_insert", null));

            List<JSONObject> sent = eventsNamed(server, "push_delete");
            assertEquals(30, sent.size());
            assertEquals("task-1", sent.get(0).getJSONObject("properties").getString("task_id"));
            assertEquals(1001L, sent.get(0).getJSONObject("properties").getLong("origin_time"));
        }
    }

    /**
     * An event recorded outside the main process goes through the statistics provider, which also
     * hands on the events backed up earlier, and both are sent once the proxy's upload has bound
     * the statistics service, which then flushes.
     */
    @Test
    public void eventOfAnotherProcessIsSentThroughTheProvider() throws Exception {
        try (StatServerStub server = new StatServerStub()) {
            System.setProperty(TestEnv.STATISTICS_URL, server.url());
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(context, StatisticsApiService.class),
                    Robolectric.setupService(StatisticsApiService.class).onBind(new Intent()));
            AgentManager.getInstance().upload(context, 0L, "allAgent", 1);
            StatisticBackupManager.getInstance().add("10002", "push_revoke", "{\"task_id\":\"task-4\"}");
            AppContextHolder.mainProcess = false;
            try {
                HashMap<String, String> map = new HashMap<>();
                map.put("task_id", "task-5");
                StatisticUtil.statisticEventMessage(context, "push_show", map);
                for (int i = 0; i < 1200 && StatisticBackupManager.getInstance().allKeys().length > 0; i++) {
                    Thread.sleep(50);
                }
            } finally {
                AppContextHolder.mainProcess = true;
            }

            // The events reach the provider on the statistics thread: flush until both are sent.
            for (int i = 0; i < 1200 && (eventsNamed(server, "push_show").isEmpty()
                    || eventsNamed(server, "push_revoke").isEmpty()); i++) {
                OBusTrackProxyApiService.getService().flush(context, 0);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }

            assertEquals("task-5", eventsNamed(server, "push_show").get(0).getJSONObject("properties").getString("task_id"));
            assertEquals("task-4", eventsNamed(server, "push_revoke").get(0).getJSONObject("properties").getString("task_id"));
        }
    }

    /** Uploads as the service does until the event, recorded on the statistics thread, is sent. */
    private List<JSONObject> uploadUntilSent(StatServerStub server, String eventId) throws InterruptedException {
        for (int i = 0; i < 1200 && eventsNamed(server, eventId).isEmpty(); i++) {
            Thread.sleep(50);
            AgentManager.getInstance().upload(context, 0L, "allAgent", 1);
        }
        return eventsNamed(server, eventId);
    }

    private static List<JSONObject> eventsNamed(StatServerStub server, String eventId) {
        return server.events.stream().filter(e -> eventId.equals(e.optString("eventId"))).collect(Collectors.toList());
    }
}
