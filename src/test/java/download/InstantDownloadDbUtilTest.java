package download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;

import com.heytap.mcs.taldalor.model.message.ActionMessage;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.push.proto.StorageProto.LocalDownloadingMessage;
import com.heytap.push.proto.StorageProto.MessageExtra;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.database.DbHelper;
import app.download.client.AidlManagerProvider;
import app.download2.ZendaLioManagerHelper;
import app.download3.ExternalDownloadBinders;
import app.push.dispatch2.MessageStore;
import marketstub.MarketDownloadProviderStub;
import zendalio.ZendaLioService;

@RunWith(RobolectricTestRunner.class)
public class InstantDownloadDbUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The message database outlives a test, so the rows stored here are removed again. */
    @After
    public void removeMessages() {
        MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", "g1");
        MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", "g2");
    }

    private void storeMessage(String globalId, String pkg, int clickRoute) {
        ContentValues values = new ContentValues();
        values.put("globalID", globalId);
        values.put("target_type", 1);
        values.put("target_package", MessageStore.encryptPackageName(pkg));
        values.put("post", 1);
        values.put("message_status", 2);
        values.put("extension", MessageExtra.newBuilder().setLocalDownloadingMessage(
                LocalDownloadingMessage.newBuilder().setAppName("App").setDownloadType(clickRoute)).build().toByteArray());
        DbHelper.insertRowInTransaction(context, "spt_notification_message", values);
    }

    /** A download update finds the posted message of its package only when it was started directly; its status is then stored. */
    @Test
    public void validMessageIsTheDirectDownloadOfThePackage() {
        storeMessage("g1", "com.example.direct", ActionMessage.STATUS_INACTIVE);
        storeMessage("g2", "com.example.callback", ActionMessage.STATUS_ACTIVE);

        assertNull(InstantDownloadDbUtil.getValidMessageByPackage(context, "com.example.callback"));
        InstantDownloadDbUtil.updateStatus(InstantDownloadDbUtil.getValidMessageByPackage(context, "com.example.direct"), 3);

        assertEquals(3, InstantDownloadDbUtil.getValidMessageByPackage(context, "com.example.direct").getMessageStatus());
    }

    /** A notification's download button starts the download of its package in the store. */
    @Test
    public void downloadActionStartsTheStoreDownload() throws Exception {
        MarketDownloadProviderStub store = Robolectric.buildContentProvider(MarketDownloadProviderStub.class)
                .create(ExternalDownloadBinders.authority).get();
        InstantDownloadManager.initialized = false;
        InstantDownloadManager.supported = null;
        ZendaLioManagerHelper.downloadManager = null;
        AidlManagerProvider.release();

        InstantDownloadManager.onDownloadActionEvent(context, InstantDownloadManager.ActionType.ACTION_START, "g3",
                "com.example.start", "token");

        for (int i = 0; i < 600 && store.service.requests.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertFalse("the store got no download request in 60 s", store.service.requests.isEmpty());
        assertEquals("com.example.start", store.service.requests.get(0).getPackageName());
    }

    /** An inserted download message is found again by its package and status. */
    @Test
    public void insertedMessageIsFoundByPackage() {
        NotificationMessage2 message = new NotificationMessage2();
        message.globalId = "g1";
        message.setTargetType(1);
        message.setTargetPackage("com.example.inserted");
        message.postStatus = 1;
        message.setMessageStatus(1);

        InstantDownloadDbUtil.insertMessage(message);

        assertNotNull(InstantDownloadDbUtil.getMessageByPackageStatus(context, "com.example.inserted"));
    }

    /** The cancel button of a download notification cancels the download rather than starting it. */
    @Test
    public void cancelActionCancelsTheDownload() {
        List<String> calls = new ArrayList<>();
        InstantDownloadManager.downloadClient = (ZendaLioService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ZendaLioService.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        InstantDownloadManager.initialized = true;

        InstantDownloadManager.onDownloadActionEvent(context, InstantDownloadManager.ActionType.ACTION_CANCEL, "g4",
                "com.example.cancel", "token");
        InstantDownloadManager.initialized = false;

        assertEquals(Collections.singletonList("cancelDownload"), calls);
    }
}
