/*
 * Checks PushMessageParser, where a PushMessage's type string decides how its content bytes are
 * decoded. Type "1" gives a notification, or a VoIP cancel when its option asks for one. Type "4"
 * gives a data message that carries a nested notification. An unknown type, missing content or an
 * argument that is not a PushMessage give null. The helpers push and notification supply the
 * shared wrapper ids and one notification payload.
 */
package push.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.heytap.mcs.taldalor.model.message.VoipCancelMessage;
import com.heytap.push.proto.PushProto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessageParserTest {

    /**
     * Fixes messageId "g1" and taskId "t1", which the tests expect back as the global id and the
     * task id.
     */
    private static PushProto.PushMessage push(String type, ByteString content) {
        return PushProto.PushMessage.newBuilder().setMessageType(type).setMessageId("g1").setTaskId("t1")
                .setMessageContent(content).build();
    }

    /**
     * Returns the builder rather than a built message, so a test can add an option or nest it in a
     * DataMessage before building. Its notify id 7 is what the VoIP test expects as the cancel's
     * target.
     */
    private static PushProto.NotificationMessage.Builder notification() {
        return PushProto.NotificationMessage.newBuilder().setAppPackageName("com.example.app").setTitle("hello")
                .setClickActionType(2).setClickActionUrl("https://example.com").setNotifyId(7);
    }

    @Test
    public void notificationPushBecomesANotificationMessage() {
        BaseMessage2 message = new PushMessageParser().parse(push("1", notification().build().toByteString()));
        NotificationMessage2 notification = (NotificationMessage2) message;
        assertEquals("g1", notification.getGlobalId());
        assertEquals("t1", notification.getTaskId());
        // Both getPackageName and getAppPackage are expected to come from the proto's
        // appPackageName.
        assertEquals("com.example.app", notification.getPackageName());
        assertEquals("com.example.app", notification.getAppPackage());
        assertEquals("hello", notification.getTitle());
        assertEquals(2, notification.getActionType());
        assertEquals("https://example.com", notification.getActionUrl());
        // An absent show TTL takes the two-day default.
        assertEquals(172800L, notification.getShowTtl());
    }

    @Test
    public void voipNotificationWithCallAction1IsACancel() {
        // A VoIP option with callAction 1 turns the notification push into a VoipCancelMessage
        // instead of a NotificationMessage2.
        PushProto.NotificationOption option = PushProto.NotificationOption.newBuilder().setIsVoip(true)
                .setVoipMessage(PushProto.VoIPMessage.newBuilder().setCallAction(1).setSequence(3)).build();
        BaseMessage2 message = new PushMessageParser().parse(
                push("1", notification().setNotificationOption(option).build().toByteString()));
        VoipCancelMessage cancel = (VoipCancelMessage) message;
        // The cancel's target is the notification's notify id 7 as a string, not the wrapper's
        // message id "g1".
        assertEquals("7", cancel.getTargetMessageId());
        assertEquals(3, cancel.getSequence());
        // The cancel's messageType is expected as "4150", not the wrapper's type "1".
        assertEquals("4150", cancel.messageType);
        assertEquals("com.example.app", cancel.getAppId());
    }

    @Test
    public void dataPushCarriesItsNestedNotificationUnderTheDataPackage() {
        PushProto.DataMessage data = PushProto.DataMessage.newBuilder().setAppPackageName("com.example.data")
                .setContent("{}").setRemoveDuplicateByContent(true).setNotification(notification()).build();
        SptDataMessage message = (SptDataMessage) new PushMessageParser().parse(push("4", data.toByteString()));
        assertEquals("g1", message.getGlobalId());
        // The proto's boolean removeDuplicateByContent is expected as the int 1.
        assertEquals(1, message.getDistinctByContent());
        // The nested notification was built with "com.example.app", yet its package is expected to
        // be the data message's "com.example.data".
        assertEquals("com.example.data", message.getNotification().getPackageName());
    }

    @Test
    public void unknownTypeAndEmptyDataGiveNothing() {
        // Type "23" is not one the parser handles, so the result is null even though the content
        // is only empty bytes.
        assertNull(new PushMessageParser().parse(push("23", ByteString.EMPTY)));
        PushProto.PushMessage noContent = PushProto.PushMessage.newBuilder().setMessageType("4").build();
        // Type "4" with no content set gives null rather than an empty data message.
        assertNull(new PushMessageParser().parse(noContent));
        // parse also accepts a plain String here, for which null is expected.
        assertTrue(new PushMessageParser().parse("not a push message") == null);
    }
}
