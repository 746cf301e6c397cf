/*
 * Checks that InstantMessageParser turns an InstantPushMessage into the model its type string
 * selects, decoding the message content as that type's proto. The helper instant wraps each
 * payload under the id "i1". Each test builds a notification, revoke or data proto and passes its
 * bytes with type "1", "6" or "4". It then casts the result to the expected model and checks the
 * fields copied across.
 */
package push.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.RevokeMessage;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.heytap.push.proto.PushProto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstantMessageParserTest {

    /**
     * The wrapper's id is fixed at "i1", so a test can expect it back as the parsed message's
     * global id.
     */
    private static PushProto.InstantPushMessage instant(String type, com.google.protobuf.ByteString content) {
        return PushProto.InstantPushMessage.newBuilder().setMessageId("i1").setMessageType(type)
                .setMessageContent(content).build();
    }

    @Test
    public void instantNotificationIsMarkedInstantUnderItsId() {
        PushProto.NotificationMessage proto = PushProto.NotificationMessage.newBuilder()
                .setAppPackageName("com.example.app").setTitle("hi").setClickActionType(1).build();
        // Type "1" selects the notification path. If the parser returned another model, the cast
        // would throw and fail the test.
        NotificationMessage2 message = (NotificationMessage2) new InstantMessageParser(0)
                .parse(instant("1", proto.toByteString()));
        assertEquals("i1", message.getGlobalId());
        // The parsed instant notification is expected to come out already flagged as reported.
        assertTrue(message.isReported());
        assertEquals("com.example.app", message.getAppPackage());
        assertEquals(1, message.getActionType());
    }

    @Test
    public void instantRevokeNamesTheRevokedMessage() {
        PushProto.RevokeMessage proto = PushProto.RevokeMessage.newBuilder().setAppPackageName("com.example.app")
                .setMessageType("1").setRevokeMessageId("m9").setLevel(2).build();
        // Type "6" is the revoke kind; the content is the serialized RevokeMessage proto.
        RevokeMessage message = (RevokeMessage) new InstantMessageParser(0).parse(instant("6", proto.toByteString()));
        assertEquals("m9", message.getRevokeMessageId());
        assertEquals(2, message.getRevokeLevel());
        assertEquals("com.example.app", message.getPackageName());
        // Dispatch and the revoker read the app id and the revoked message's type.
        assertEquals("com.example.app", message.getAppId());
        // This "1" is the revoked message's type from setMessageType, not the wrapper's "6".
        assertEquals("1", message.getMessageTypeValue());
    }

    /** As a pushed one, an instant data message's notify id is the one its app is handed, no message id. */
    @Test
    public void instantDataMessageCarriesTheNotifyIdItsAppIsHanded() {
        PushProto.DataMessage proto = PushProto.DataMessage.newBuilder().setAppPackageName("com.example.app")
                .setContent("hello").setNotifyId(9).build();
        SptDataMessage message = (SptDataMessage) new InstantMessageParser(0).parse(instant("4", proto.toByteString()));
        // The proto's notify id 9 is expected in retryCount, while getNotifyId stays at -1.
        assertEquals(9, message.retryCount);
        assertEquals(-1, message.getNotifyId());
    }
}
