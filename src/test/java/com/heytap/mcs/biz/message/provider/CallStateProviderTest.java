package com.heytap.mcs.biz.message.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import com.heytap.env.TestEnv;
import com.heytap.mcs.biz.statistics.agent.AgentManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import statserver.StatServerStub;

@RunWith(RobolectricTestRunner.class)
public class CallStateProviderTest {

    private static int notify(String method, int state, String messageId, String pkg) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Bundle extras = new Bundle();
        extras.putInt("callState", state);
        extras.putString("messageId", messageId);
        extras.putString("packageName", pkg);
        return resolver.call(Uri.parse("content://com.push.call.state.push_provider"), method, null, extras).getInt("result");
    }

    /** The calling app's answer of a VoIP call is accepted; bad method, state, id or package are refused. */
    @Test
    public void callStateIsAcceptedOnlyWhenComplete() {
        assertEquals(0, notify("notifyCallState", 1, "msg-1", "com.example.voip"));
        assertEquals(0, notify("notifyCallState", 5, "msg-1", "com.example.voip"));
        assertEquals(-1, notify("notifyCallState", 6, "msg-1", "com.example.voip"));
        assertEquals(-1, notify("notifyCallState", 0, "msg-1", "com.example.voip"));
        assertEquals(-1, notify("notifyCallState", 2, "", "com.example.voip"));
        assertEquals(-1, notify("notifyCallState", 2, "msg-1", null));
        assertEquals(-1, notify("callState", 2, "msg-1", "com.example.voip"));
    }

    /** An answered call is reported as a CallKit click and a successful VoIP result; an interrupted one as a failed result. */
    @Test
    public void callStatesAreReportedToStatistics() throws Exception {
        try (StatServerStub server = new StatServerStub()) {
            System.setProperty(TestEnv.STATISTICS_URL, server.url());
            try {
                notify("notifyCallState", 1, "msg-answer", "com.example.voip");
                notify("notifyCallState", 5, "msg-cut", "com.example.voip");
                List<JSONObject> results = events(server, "push_voip_incoming");
                for (int i = 0; i < 1200 && (results.size() < 2 || events(server, "push_click").isEmpty()); i++) {
                    Thread.sleep(50);
                    AgentManager.getInstance().upload(RuntimeEnvironment.getApplication(), 0L, "allAgent", 1);
                    results = events(server, "push_voip_incoming");
                }
                JSONObject click = events(server, "push_click").get(0).getJSONObject("properties");
                assertEquals("callkit_answered", click.getString("click_button_type"));
                assertEquals("msg-answer", click.getString("message_id"));
                assertEquals("success", results.get(0).getJSONObject("properties").getString("result"));
                assertEquals("failed", results.get(1).getJSONObject("properties").getString("result"));
            } finally {
                System.clearProperty(TestEnv.STATISTICS_URL);
            }
        }
    }

    private static List<JSONObject> events(StatServerStub server, String eventId) {
        return server.events.stream().filter(e -> eventId.equals(e.optString("eventId"))
                && e.optJSONObject("properties").optString("message_id").matches("msg-(answer|cut)")).collect(Collectors.toList());
    }
}
