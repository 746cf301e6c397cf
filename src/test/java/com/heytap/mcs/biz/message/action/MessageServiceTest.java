package com.heytap.mcs.biz.message.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.heytap.env.TestEnv;
import com.heytap.mcs.biz.statistics.agent.AgentManager;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.cipher.OplusCipherKeyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.action.ActionHelper;
import app.push.dispatch2.IntentFactory;
import app.push.dispatch2.JumpDispatcher;
import app.push.message3.JumpContent;
import statserver.StatServerStub;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    /** A click on a mini-program notification (8202) opens the program's page in its host app. */
    @Test
    public void openGroupClickStartsMiniProgramPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent click = IntentFactory.createPackageIntent(app, ActionHelper.getInstance().getActionName())
                .putExtra("message", 8202)
                .putExtra("uniqueID", "global-1")
                .putExtra("appPackage", "com.example.host")
                .putExtra("miniProgramPkg", "com.example.mini");
        Robolectric.buildService(MessageService.class, click).create().startCommand(0, 1);
        Intent started = null;
        for (int i = 0; i < 1200 && started == null; i++) {
            started = shadowOf(app).getNextStartedActivity();
            if (started == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull(started);
        assertEquals(OplusCipherKeyManager.getInstance().getComNeaInstantActionPush(), started.getAction());
        assertEquals("com.example.host", started.getPackage());
        assertEquals("com.example.mini", started.getStringExtra("miniProgramPkg"));
    }

    /** A click whose target is a custom URI that its app handles (type 31) opens that page and counts as a jump that went through. */
    @Test
    public void customUriClickOpensThePageAsSuccess() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName detail = new ComponentName("com.example.shop", "com.example.shop.DetailActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("shop");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(detail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(detail, filter);
        JumpContent jump = new JumpContent();
        jump.setActionType(31);
        jump.setPackageName("com.example.shop");
        jump.setActionUrl("intent://detail#Intent;scheme=shop;package=com.example.shop;end");

        assertTrue(JumpDispatcher.jumpByPayload(app, jump, new EventModel.Builder(app)).isEnabled());
        assertEquals("com.example.shop", shadowOf(app).getNextStartedActivity().getPackage());
    }

    /** A content click opened in a floating window is reported with that open type. */
    @Test
    public void contentClickIsReportedWithItsOpenType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StatServerStub server = new StatServerStub()) {
            System.setProperty(TestEnv.STATISTICS_URL, server.url());
            Intent callback = IntentFactory.createPackageIntent(app, ActionHelper.getInstance().getActionName())
                    .putExtra("message", 8205)
                    .putExtra("uniqueID", "global-2")
                    .putExtra("actionPkgName", "com.example.host")
                    .putExtra("actionType", "app")
                    .putExtra("McsActionResult", "0")
                    .putExtra("McsActionScenes", "2");
            Robolectric.buildService(MessageService.class, callback).create().startCommand(0, 1);
            JSONObject click = null;
            for (int i = 0; i < 1200 && click == null; i++) {
                Thread.sleep(50);
                AgentManager.getInstance().upload(app, 0L, "allAgent", 1);
                click = server.events.stream().filter(e -> "push_click".equals(e.optString("eventId"))).findFirst().orElse(null);
            }
            assertNotNull(click);
            assertEquals("float", click.getJSONObject("properties").getString("voip_open_type"));
        } finally {
            System.clearProperty(TestEnv.STATISTICS_URL);
        }
    }
}
