package com.heytap.mcs.biz.message.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.heytap.mcs.cipher.OplusCipherKeyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.action.ActionHelper;
import app.push.dispatch2.IntentFactory;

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
}
