package com.heytap.mcs.biz.whitelist.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.callback2.ResultCallback;
import app.notifications.NotificationSwitchSummary;
import app.db3.NotificationWhiteListStore;
import com.heytap.mcs.addition.notifi.NotifiPermissionManager;
import com.heytap.mcs.biz.whitelist.HttpNotificationWhiteListManagerResult;
import java.util.ArrayList;
import java.util.List;
import settings.NotificationWhiteListStatus;
import welbevan.OptionRegistry;

@RunWith(RobolectricTestRunner.class)
public class XmlPullParserHandlerTest {

    /** A package element without a name is passed over; the packages after it are still stored. */
    @Test
    public void namelessPackageLeavesTheRestStored() {
        Context context = RuntimeEnvironment.getApplication();
        new XmlPullParserHandler(context, true, OptionRegistry.createDefault()).setVersion(
                "<list><version>5</version><package state=\"2\"/><package name=\"com.example.b\" state=\"1\"/></list>");

        assertNotNull(NotificationWhiteListStore.queryData(context, "com.example.b"));
    }

    /** A SAX reply that fails after its version keeps the stored version, so the next fetch gets the list again. */
    @Test
    public void failedSaxParseKeepsTheStoredVersion() {
        NotifiPermissionManager.getInstance().setLastPackage("4");
        new SaxParserHandler(RuntimeEnvironment.getApplication(), false).setVersion("<list><version>5</version><type>9</type></list>");

        assertEquals("4", NotifiPermissionManager.getInstance().getLastPackage());
    }

    /** Without a ROM list the request fails, and the caller's callback hears of it. */
    @Test
    public void failedRequestReachesTheCallback() {
        List<String> failures = new ArrayList<>();
        new NotificationWhiteListRequestTask(RuntimeEnvironment.getApplication(), false, new ResultCallback<HttpNotificationWhiteListManagerResult>() {
            public void onDone(HttpNotificationWhiteListManagerResult result) {}
            public void onLocalCacheResult(HttpNotificationWhiteListManagerResult result) {}
            public void onErrorCode(int code, String message) {}
            public void onFailure(String message) { failures.add(message); }
        }, 2).run();

        assertEquals(List.of("rus_error"), failures);
    }

    /** A switched-off vibrate marks the summary's vibrate, not its sound. */
    @Test
    public void vibrateOffUnsetsVibrateOnly() {
        NotificationWhiteListStatus status = new NotificationWhiteListStatus();
        status.setVibrateStatus(NotificationWhiteListStatus.STATUS_OFF);
        NotificationSwitchSummary summary = new NotificationSwitchSummary();
        status.applyTo(summary);

        assertEquals("-2", summary.getVibrate());
        assertNull(summary.getSound());
    }
}
