package countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;

import com.heytap.mcs.PushDeliveryTest;
import com.heytap.mcs.liquid.config.LiquidSettingSwitchManager;
import com.heytap.mcs.liquid.service.download.DownloadLiquidServiceTest;
import com.heytap.onepush.connect.tools.CryptoUtils;
import com.heytap.push.proto.PushProto;
import com.oplus.pantanal.seedling.util.SeedlingTool;

import java.time.Duration;
import java.util.Set;
import java.util.function.Predicate;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushDeliveryTest.ShadowPendingIntentAsUser.class, instrumentedPackages = "pushserver")
public class GameCountdownCardTest {
    private static final String GAME = PushDeliveryTest.TARGET;
    private static final String SERVICE_ID = "268452020";
    static final String TIDEPOOL = "com.example.tidepool";
    static final String TIDE = "com.example.tide";

    /** The card host's settings provider: the fluid cloud switch, and the apps' brands with their switches on. */
    public static class BrandSettings extends DownloadLiquidServiceTest.CardHostSettings {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor brands = new MatrixCursor(new String[] {"brandCode", "brandSwitch", "hostPkgName"});
            for (String app : new String[] {GAME, TIDEPOOL, TIDE}) {
                brands.addRow(new Object[] {"game", 1, app});
            }
            return brands;
        }
    }

    final PushDeliveryTest delivery = new PushDeliveryTest();

    @After
    public void tearDown() {
        delivery.tearDown();
    }

    /** The server publishes a seedling countdown (type "22") for the game: operation 0 starts, 1 updates. */
    void publish(SecretKeySpec key, String messageId, String traceId, String activityId, int operation, long endMillis)
            throws Exception {
        publish(key, GAME, SERVICE_ID, messageId, traceId, activityId, operation, endMillis);
    }

    /** The same for the app game under its card's service id. */
    void publish(SecretKeySpec key, String game, String serviceId, String messageId, String traceId, String activityId,
                 int operation, long endMillis) throws Exception {
        PushProto.Action open = PushProto.Action.newBuilder().setClickActionType(0).setActionPackageName(game).build();
        PushProto.LiveViewMessage.Builder live = PushProto.LiveViewMessage.newBuilder().setActivityId(activityId)
                .setOperation(operation).setEvent("COUNT_DOWN").setEventCode(7).setServiceId(serviceId).setIntentId(42)
                .setPolicyName("policy").setSubdomain("game").setMetisEvent("countdown")
                .setCountDown(PushProto.CountDown.newBuilder().setTitle("Dungeon").setContent("Boss respawns")
                        .setEndTime((int) (endMillis / 1000)).setAction(open).setEndTitle("Boss is back")
                        .setEndContent("Go fight").setEndAction(open));
        PushProto.NotificationOption.Builder option = PushProto.NotificationOption.newBuilder().setSeeding(true)
                .setLiveViewMessage(live);
        if (traceId != null) {
            option.setSeedingTraceId(traceId);
        }
        PushProto.NotificationMessage message = PushProto.NotificationMessage.newBuilder().setAppPackageName(game)
                .setNotificationOption(option).build();
        PushProto.IPushMessageList list = PushProto.IPushMessageList.newBuilder().addPushMessage(
                PushProto.IPushMessage.newBuilder().setPushMessage(PushProto.PushMessage.newBuilder()
                        .setMessageId(messageId).setTaskId("task-" + messageId).setMessageType("22")
                        .setMessageContent(message.toByteString()))).build();
        delivery.server.deliver((short) 1, (short) 3, CryptoUtils.aesEncryptBytes(list.toByteArray(), key));
    }

    /** The card data that the host holds for a shown card (its data's initData unwrapped) once one holds, else null. */
    static JSONObject awaitCard(Predicate<JSONObject> holds) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            for (JSONObject data : SeedlingTool.INSTANCE.getShownCardData().values()) {
                JSONObject card = data.has("initData") ? data.optJSONObject("initData") : data;
                if (card != null && holds.test(card)) {
                    return card;
                }
            }
        }
        return null;
    }

    /**
     * A pushed countdown makes a card at the card host, bound to its task (a message without a seedingTraceId is
     * refused): its ticks show the minutes left, an update moves the same card's end, and at the end the card shows
     * the end content, then the task's exit destroys it.
     */
    @Test
    public void aPushedCountdownRunsItsCardToTheEnd() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(LiquidSettingSwitchManager.FEATURE_SUPPORT_FLUID_ENTRY, true);
        Robolectric.setupContentProvider(BrandSettings.class, "com.oplus.pantanal.ums.settings");
        Robolectric.setupContentProvider(BrandSettings.class, "com.oplus.pantanal.ums.statictis");
        SecretKeySpec key = delivery.startConnected(GAME);
        shadowOf(context.getPackageManager()).setApplicationIcon(GAME, new ColorDrawable(0xff0000aa));

        long start = System.currentTimeMillis();
        publish(key, "msg-0", null, "act-0", 0, start + 170_000);
        publish(key, "msg-1", "trace-1", "act-1", 0, start + 170_000);
        JSONObject card = awaitCard(data -> "3 min".equals(data.optString("countDown")));
        assertNotNull(card);
        assertEquals(GAME + "_act-1", card.optString("trackId"));
        assertEquals(1, SeedlingTool.INSTANCE.getShownCardData().size());
        String instanceId = SeedlingTool.INSTANCE.getShownCardData().keySet().iterator().next();

        // A minute of ticks: the bound task updates its card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNotNull(awaitCard(data -> "2 min".equals(data.optString("countDown"))));

        // The update brings the end within a minute: the same card shows the seconds left.
        publish(key, "msg-2", "trace-1", "act-1", 1, System.currentTimeMillis() + 20_000);
        assertNotNull(awaitCard(data -> data.optString("countDown").startsWith("00:")));
        assertEquals(Set.of(instanceId), SeedlingTool.INSTANCE.getShownCardData().keySet());

        // Times up: the card shows the end content as a success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        card = awaitCard(data -> "Boss is back".equals(data.optString("title")));
        assertNotNull(card);
        assertEquals("00:00", card.optString("countDown"));
        assertEquals("true", card.optString("isSuccessIcon"));

        // The host expanded the card for the end and folded it back: 5 s on, the task's exit destroys the card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The fold may reach the task from the card host's thread after that: the clock keeps moving until it's gone.
        for (int i = 0; i < 600 && !SeedlingTool.INSTANCE.getShownCardData().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertEquals(Set.of(), SeedlingTool.INSTANCE.getShownCardData().keySet());
    }
}
