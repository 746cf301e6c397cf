package com.heytap.mcs.biz.statistics.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.heytap.env.TestEnv;
import com.heytap.mcs.biz.statistics.agent.AgentManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import app.config7.ConfigManager;
import statserver.StatServerStub;

@RunWith(RobolectricTestRunner.class)
public class McsContentProviderTest {

    @After
    public void tearDown() {
        System.clearProperty(TestEnv.STATISTICS_URL);
    }

    /** With the cloud's exposure switch on, the system UI's exposure report on track_event reaches the statistics server; other paths answer failed. */
    @Test
    public void exposureReportReachesStatisticsServer() throws Exception {
        try (StatServerStub server = new StatServerStub()) {
            System.setProperty(TestEnv.STATISTICS_URL, server.url());
            Context context = RuntimeEnvironment.getApplication();
            ConfigManager.getInstance().putBoolean("messageExposureReportSwitch", true);
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("notification_expose", "[{\"push_id\":\"m-expose\",\"pkg\":\"com.example.app\"}]");

            assertEquals("content://com.heytap.mcs.provider/track_event/success",
                    String.valueOf(resolver.insert(Uri.parse("content://com.heytap.mcs.provider/track_event"), values)));
            assertEquals("content://com.heytap.mcs.provider/track_event/failed",
                    String.valueOf(resolver.insert(Uri.parse("content://com.heytap.mcs.provider/other"), values)));

            List<JSONObject> sent = exposures(server);
            for (int i = 0; i < 1200 && sent.isEmpty(); i++) {
                Thread.sleep(50);
                AgentManager.getInstance().upload(context, 0L, "allAgent", 1);
                sent = exposures(server);
            }
            assertEquals(1, sent.size());
            assertEquals("m-expose", sent.get(0).getJSONObject("properties").getString("message_id"));
        }
    }

    private static List<JSONObject> exposures(StatServerStub server) {
        return server.events.stream().filter(e -> "push_expose".equals(e.optString("eventId"))).collect(Collectors.toList());
    }
}
