package app.push.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.image.DiskCache;
import app.image.OkHttpImageFetcher;
import app.image.PrefetchTask;
import app.push.dispatch2.MessageStore;
import com.heytap.mcs.McsApplicationTest;
import com.heytap.mcs.PushDeliveryTest;
import com.heytap.mcs.receiver.SystemUIPanelStateReceiver;
import com.heytap.mcs.receiver.SystemUIPanelStateReceiverTest;
import com.heytap.onepush.connect.tools.CryptoUtils;
import com.heytap.push.codec.mqtt.MqttMessageType;
import com.heytap.push.proto.PushProto;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushDeliveryTest.ShadowPendingIntentAsUser.class, instrumentedPackages = "pushserver")
public class CircularNotificationTest {
    public final PushDeliveryTest delivery = new PushDeliveryTest();
    public HttpServer images;
    /** The paths the image server has answered with a picture. */
    public final Set<String> served = ConcurrentHashMap.newKeySet();

    @After
    public void tearDown() {
        delivery.tearDown();
        if (images != null) {
            images.stop(0);
        }
    }

    /** A circular (loop) notification of the target app, with the given materials. */
    private PushProto.IPushMessageList circular(String id, int notifyId, float score, PushProto.Material... materials) {
        PushProto.NotificationMessage.Builder notification = PushProto.NotificationMessage.newBuilder()
                .setAppId(PushDeliveryTest.TARGET).setAppPackageName(PushDeliveryTest.TARGET).setTitle("Loop " + id)
                .setContent("Loop body").setNotifyId(notifyId)
                .setShowStartTime(System.currentTimeMillis() - 60_000).setShowEndTime(System.currentTimeMillis() + 3_600_000)
                .setNotificationOption(PushProto.NotificationOption.newBuilder().setScore(score));
        for (PushProto.Material material : materials) {
            notification.addMaterials(material);
        }
        return PushProto.IPushMessageList.newBuilder().addPushMessage(PushProto.IPushMessage.newBuilder()
                .setPushMessage(PushProto.PushMessage.newBuilder().setMessageId(id).setTaskId("task-" + id)
                        .setMessageType("16").setMessageContent(notification.build().toByteString()))).build();
    }

    /** A big-picture material (style 3) whose picture is at the given path of the image server. */
    private PushProto.Material material(String id, String title, String picture) {
        return PushProto.Material.newBuilder().setMaterialId(id).setStyle(3).setTitle(title).setContent(title + " body")
                .addImages(PushProto.Image.newBuilder().setType(7)
                        .setUrl("http://127.0.0.1:" + images.getAddress().getPort() + picture)).build();
    }

    /**
     * On a device whose system UI supports top notices, two circular notifications arrive: the first (ranked higher)
     * with materials whose pictures all fail, the second with a failing first material and two usable ones. Receipt
     * alone posts nothing; the panel broadcast drops the first without looping, its row deleted, and posts the second
     * as its first usable material, with its title, content and picture.
     */
    @Test
    public void panelBroadcastPostsFirstUsableMaterial() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] png;
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", out);
            png = out.toByteArray();
        }
        images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean found = path.startsWith("/pic");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(png);
                    served.add(path);
                }
            }
        });
        images.start();
        SystemUIPanelStateReceiverTest.installSystemUi(app);
        SecretKeySpec key = delivery.startConnected(PushDeliveryTest.TARGET);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        delivery.server.deliver((short) 1, (short) 3, CryptoUtils.aesEncryptBytes(circular("loop-1", 21, 2f,
                material("m1", "Broken", "/gone1.png"), material("m2", "Broken too", "/gone2.png")).toByteArray(), key));
        assertNotNull(delivery.next(MqttMessageType.PUBACK));
        delivery.server.deliver((short) 1, (short) 4, CryptoUtils.aesEncryptBytes(circular("loop-2", 22, 1f,
                material("m3", "Missing", "/gone3.png"), material("m4", "Second", "/pic4.png"),
                material("m5", "Third", "/pic5.png")).toByteArray(), key));
        assertNotNull(delivery.next(MqttMessageType.PUBACK));
        for (int i = 0; i < 1200 && served.size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(Set.of("/pic4.png", "/pic5.png"), served);
        McsApplicationTest.awaitIdle();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        app.sendBroadcast(new Intent(SystemUIPanelStateReceiver.ACTION_PANEL_STATE)
                .putExtra(SystemUIPanelStateReceiver.EXTRA_PANEL_EXPANDED, true));
        for (int i = 0; i < 1200 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Second", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Second body", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertNotNull(shown.extras.getParcelable(Notification.EXTRA_PICTURE));
        // The first's loop has ended, and its row with it, which later broadcasts would list again.
        for (int i = 0; i < 1200 && MessageStore.getSptNotificationByGlobalId(app, "loop-1") != null; i++) {
            Thread.sleep(50);
        }
        assertNull(MessageStore.getSptNotificationByGlobalId(app, "loop-1"));
    }

    /** A picture whose connection drops partway is not kept in the image cache as if whole. */
    @Test
    public void aPictureCutOffPartwayIsNotCached() throws Exception {
        images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 4096);
            exchange.getResponseBody().write(new byte[100]);
            exchange.close();
        });
        images.start();
        DiskCache cache = new DiskCache(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cut"));
        PrefetchTask task = PrefetchTask.ofUrl("http://127.0.0.1:" + images.getAddress().getPort() + "/cut.png");
        new OkHttpImageFetcher().fetch(task, new OkHttpImageFetcher.PrefetchCallback(cache, task));
        assertFalse(cache.contains(task));
    }
}
