package push.parser;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.heytap.mcs.taldalor.model.message.ActionInfo;
import com.heytap.mcs.taldalor.model.message.BadgeMessage;
import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.PushMessageDao;
import app.push.dispatch2.MessageStore;

@RunWith(RobolectricTestRunner.class)
public class BadgeMessageSaveTest {

    /** A badge arrives while its app's earlier badge, whose time range has ended, is still stored: the new one is saved. */
    @Test
    public void badgeAfterAnEndedBadgeIsSaved() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        assertTrue(PushMessageDao.addSptNotificationMessage(context, badge("g-badge-old", now - 7_200_000L, now - 3_600_000L), 11));

        new PushMessageParser3.SaveMessageTask(context, badge("g-badge-new", now, now + 3_600_000L), new MessageProcessLifeModel()).run();

        assertNotNull(MessageStore.getSptNotificationByGlobalId(context, "g-badge-new"));
    }

    private static BadgeMessage badge(String globalId, long startTime, long endTime) {
        BadgeMessage message = new BadgeMessage();
        message.channelType = 1;
        message.globalId = globalId;
        message.appId = "com.example.app";
        message.packageName = "com.example.app";
        message.actionInfo = new ActionInfo();
        message.startTime = startTime;
        message.endTime = endTime;
        message.badgeCounter = 3;
        return message;
    }
}
