package download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.heytap.mcs.taldalor.model.message.ActionMessage;
import com.heytap.mcs.taldalor.model.message.MaterialImages;
import com.heytap.mcs.taldalor.model.message.MessageExtInfo;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.push.proto.StorageProto.LocalDownloadingMessage;
import com.heytap.push.proto.StorageProto.MessageExtra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    /** A single-target message offering a direct download, clicked through the given route. */
    private static NotificationMessage2 message(int status, int clickRoute) {
        NotificationMessage2 message = new NotificationMessage2();
        message.setTargetType(1);
        message.setMessageStatus(status);
        message.setNotificationOption(new MaterialImages());
        message.setMessageExtInfo(new MessageExtInfo(MessageExtra.newBuilder().setDownloadType(2)
                .setActionDownloadToken("token")
                .setLocalDownloadingMessage(LocalDownloadingMessage.newBuilder().setDownloadType(clickRoute))
                .build()));
        return message;
    }

    /** Only a direct download in a download status is valid; installed errors are valid but not downloadable. */
    @Test
    public void directDownloadStatusRules() {
        assertTrue(DownloadHelper.isReadyToDownload(message(-1, 0)));
        assertTrue(DownloadHelper.isDownloadable(message(3, ActionMessage.STATUS_INACTIVE)));
        assertFalse(DownloadHelper.isDownloadStatusValid(message(3, ActionMessage.STATUS_ACTIVE)));
        assertTrue(DownloadHelper.isDownloadStatusValid(message(7, ActionMessage.STATUS_INACTIVE)));
        assertFalse(DownloadHelper.isDownloadable(message(7, ActionMessage.STATUS_INACTIVE)));
        assertFalse(DownloadHelper.isDownloadStatusValid(message(9, ActionMessage.STATUS_INACTIVE)));
    }

    /** A ready message promoted from status -1 is listed for the listing time, 24 h by default. */
    @Test
    public void promotedMessageIsListedForTheListingTime() {
        NotificationMessage2 message = message(-1, 0);
        assertTrue(DownloadHelper.checkAndSetupDownloadStatusReady(RuntimeEnvironment.getApplication(), true, message, 0, 0));
        assertEquals(1, message.getMessageStatus());
        assertEquals(86400L, message.getShowTtl());
    }
}
