package download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;

import com.heytap.mcs.taldalor.model.message.ActionMessage;
import com.heytap.push.proto.StorageProto.LocalDownloadingMessage;
import com.heytap.push.proto.StorageProto.MessageExtra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.DbHelper;
import app.download3.ExternalDownloadBinders;
import app.push.dispatch2.MessageStore;
import marketstub.MarketDownloadProviderStub;

@RunWith(RobolectricTestRunner.class)
public class InstantDownloadDbUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void storeMessage(String globalId, String pkg, int clickRoute) {
        storeMessage(globalId, pkg, clickRoute, 2);
    }

    private void storeMessage(String globalId, String pkg, int clickRoute, int status) {
        ContentValues values = new ContentValues();
        values.put("globalID", globalId);
        values.put("target_type", 1);
        values.put("target_package", MessageStore.encryptPackageName(pkg));
        values.put("post", 1);
        values.put("message_status", status);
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

        assertEquals(3, InstantDownloadDbUtil.getValidMessageByPackage(context, "com.example.direct").getStatus());
    }

    /** Starting a notification's download through the store moves its stored message to downloading. */
    @Test
    public void startedDownloadMovesTheMessageToDownloading() throws Exception {
        Robolectric.buildContentProvider(MarketDownloadProviderStub.class).create(ExternalDownloadBinders.authority);
        storeMessage("g3", "com.example.start", ActionMessage.STATUS_INACTIVE, 1);

        InstantDownloadManager.onDownloadActionEvent(context, InstantDownloadManager.ActionType.ACTION_START, "g3",
                "com.example.start", "token");

        int status = -1;
        for (int i = 0; i < 50 && status != 0; i++) {
            Thread.sleep(100);
            status = InstantDownloadDbUtil.getValidMessageByPackage(context, "com.example.start").getStatus();
        }
        assertEquals(0, status);
    }
}
