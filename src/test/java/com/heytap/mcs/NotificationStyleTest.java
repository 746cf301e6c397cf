package com.heytap.mcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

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
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import app.callkit.NotificationColorUtil;
import app.common.AppResources;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushDeliveryTest.ShadowPendingIntentAsUser.class, instrumentedPackages = "pushserver")
public class NotificationStyleTest {
    final PushRevokeTest push = new PushRevokeTest();
    HttpServer images;

    @After
    public void tearDown() {
        push.tearDown();
        if (images != null) {
            images.stop(0);
        }
    }

    /** Serves a PNG of the given size at every path, as the servers of a message's pictures do. */
    String startImageServer(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        byte[] body = png.toByteArray();
        images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        images.start();
        return "http://127.0.0.1:" + images.getAddress().getPort() + "/";
    }

    /** The notification shown with the text, once it is. */
    static Notification awaitShown(NotificationManager nm, String text) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                    return n;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return null;
    }

    static View apply(RemoteViews views) {
        Context context = RuntimeEnvironment.getApplication();
        return views.apply(context, new FrameLayout(context));
    }

    static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** An entry whose click opens the target app; a download entry names its app and icon. */
    static PushProto.Material.Builder material(String title, String suffix, String app, String iconUrl) {
        PushProto.Material.Builder material = PushProto.Material.newBuilder().setMaterialId("m-" + title).setTitle(title)
                .setTitleSuffixType(suffix == null ? "0" : "1").setAction(PushProto.Action.newBuilder()
                        .setClickActionType(0).setActionPackageName(PushDeliveryTest.TARGET));
        if (suffix != null) {
            material.setTitleSuffixValue(suffix);
        }
        if (app != null) {
            material.setDownloadPackageName(app).addImages(PushProto.Image.newBuilder().setType(4).setUrl(iconUrl + app));
        }
        return material;
    }

    static PushProto.NotificationMessage.Builder notification(int notifyId, String title, String content) {
        return PushProto.NotificationMessage.newBuilder().setAppId(PushDeliveryTest.TARGET)
                .setAppPackageName(PushDeliveryTest.TARGET).setTitle(title).setContent(content).setNotifyId(notifyId);
    }

    /**
     * A ranking notification (type "17") shows its entries' titles and points in its custom view;
     * a multi-app download notification (type "53") shows its apps' titles; a centre-picture
     * notification (style 4) shows its picture beside its title and text in the notification's
     * colours; a live notification (style 6) is posted.
     */
    @Test
    public void customStylesArePostedWithTheirContent() throws Exception {
        String images = startImageServer(192, 144);
        SecretKeySpec key = push.delivery.startConnected(PushDeliveryTest.TARGET);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        push.publish(key, "rank-1", "17", notification(21, "Top games", "This week")
                .addMaterials(material("Chess", "980 pts", null, null)).addMaterials(material("Go", "870 pts", null, null))
                .addMaterials(material("Tetris", "760 pts", null, null)).build().toByteString());
        // Its collapsed text is the first entry's title.
        Notification ranking = awaitShown(nm, "Chess");
        assertNotNull(ranking);
        View rank = apply(ranking.contentView);
        assertEquals("Chess", text(rank, AppResources.ResId.tv_content_1));
        assertEquals("980 pts", text(rank, AppResources.ResId.tv_content_suffix_1));
        assertEquals("Tetris", text(rank, AppResources.ResId.tv_content_3));
        assertEquals("760 pts", text(rank, AppResources.ResId.tv_content_suffix_3));

        // The multi-app download style needs the store that downloads the apps, at a version that
        // supports it, on the device.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.example.store";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        store.setLongVersionCode(111700);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        PushProto.NotificationMessage.Builder apps = notification(22, "Games to try", "Picked for you")
                .setNotificationOption(PushProto.NotificationOption.newBuilder().setDownloadPackageName(store.packageName));
        for (String name : new String[]{"Alpha", "Bravo", "Charlie", "Delta", "Echo"}) {
            apps.addMaterials(material(name, null, "com.example." + name.toLowerCase(), images));
        }
        push.publish(key, "apps-1", "53", apps.build().toByteString());
        View list = apply(awaitShown(nm, "Picked for you").bigContentView);
        assertEquals("Alpha", text(list, AppResources.ResId.tv_title_1));
        assertEquals("Echo", text(list, AppResources.ResId.tv_title_5));
        assertEquals("Games to try", text(list, AppResources.ResId.tv_title));

        push.publish(key, "center-1", "1", notification(23, "New photo", "From your album").setStyle(4)
                .setMediumPictureUrl(images + "photo.png").build().toByteString());
        View picture = apply(awaitShown(nm, "From your album").contentView);
        assertEquals("New photo", text(picture, AppResources.ResId.textRightNotifyTitleSmall));
        assertEquals(NotificationColorUtil.getPrimaryTextColor(),
                ((TextView) picture.findViewById(AppResources.ResId.textRightNotifyTitleSmall)).getCurrentTextColor());
        Drawable shown = ((ImageView) picture.findViewById(AppResources.ResId.imgRightNotifyBigIconSmall)).getDrawable();
        assertTrue(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() > 0);

        // On a system that takes custom layouts, a live notification (style 6) without an option
        // is still posted, with its title and text.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "isSupportTotalCustom", "support");
        push.publish(key, "live-1", "1", notification(24, "Live now", "Join the stream").setStyle(6).build().toByteString());
        assertNotNull(awaitShown(nm, "Join the stream"));
    }
}
