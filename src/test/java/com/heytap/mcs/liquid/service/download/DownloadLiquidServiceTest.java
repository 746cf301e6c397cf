package com.heytap.mcs.liquid.service.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.OpenableColumns;

import card.CardConstants;

import com.heytap.mcs.liquid.card.activity.LiquidTransparentActivity;
import com.heytap.mcs.liquid.config.LiquidConfigStore;
import com.heytap.mcs.liquid.config.LiquidSettingSwitchManager;
import com.heytap.mcs.liquid.model.ActionInfo;
import com.heytap.mcs.liquid.model.ActionResult;
import com.heytap.mcs.liquid.service.download.result.ILiquidCallback;
import com.oplus.pantanal.seedling.util.SeedlingTool;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadLiquidServiceTest {
    private static final String STORE = "com.example.store";

    /** The card host's settings provider, where the user has turned the download cards on. */
    public static class CardHostSettings extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            result.putString(LiquidSettingSwitchManager.KEY_FLUID_CLOUD_RESULT, "{\"serviceSwitch\":1}");
            return result;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A device with the fluid entry feature and a store app that the stored liquid config lists: each of its tasks'
     * cards is shown and takes its progress, a click on one opens the store, and the finished download ends it.
     */
    @Test
    public void aStoresDownloadTasksMakeTheirCardsAndTheCardHostsAnswersReachTheStore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.setSystemFeature(LiquidSettingSwitchManager.FEATURE_SUPPORT_FLUID_ENTRY, true);
        Robolectric.setupContentProvider(CardHostSettings.class, "com.oplus.pantanal.ums.statictis");
        PackageInfo store = new PackageInfo();
        store.packageName = STORE;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = STORE;
        store.applicationInfo.uid = 10123;
        pm.installPackage(store);
        pm.setApplicationIcon(STORE, new ColorDrawable(0xff00aa00));
        ComponentName launcher = new ComponentName(STORE, STORE + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        LiquidConfigStore.getInstance().setIntData(LiquidConfigStore.KEY_GLOBAL_FREQ, 10);
        LiquidConfigStore.getInstance().setStringData(LiquidConfigStore.KEY_GLOBAL_APPS,
                "[{\"pkg\":\"" + STORE + "\",\"sceneType\":1,\"authType\":1,\"deviceFreq\":10}]");

        ShadowBinder.setCallingUid(10123);
        // The card host shows a card for each of two tasks; its update binds each task to its card, so each
        // card's show reaches its own store callback.
        Store first = new Store();
        first.request(STORE, "trace-1", 1, 10);
        assertTrue(first.shown.await(60, TimeUnit.SECONDS));
        Store second = new Store();
        second.request(STORE, "trace-2", 1, 10);
        assertTrue(second.shown.await(60, TimeUnit.SECONDS));
        assertEquals(2, SeedlingTool.INSTANCE.getShownCardData().size());
        // A progress update from the store reaches its own card's data at the host.
        first.request(STORE, "trace-1", 1, 50);
        for (int i = 0; i < 600 && !"Downloading 50%".equals(cardData(STORE + "_trace-1").optString("title")); i++) {
            Thread.sleep(100);
        }
        assertEquals("Downloading 50%", cardData(STORE + "_trace-1").optString("title"));
        assertEquals("Downloading 10%", cardData(STORE + "_trace-2").optString("title"));
        // A click on the card's body, as the card host hands it on with the card's trackId and click event, opens the store.
        String trackId = STORE + "_trace-1";
        Intent click = new Intent(Intent.ACTION_VIEW, Uri.parse("navigate://com.heytap.mcs.liquid/onClick"))
                .putExtra(LiquidTransparentActivity.TRACK_ID, trackId)
                .putExtra(LiquidTransparentActivity.CARD_ENTRANCE, "StatusBar")
                .putExtra(LiquidTransparentActivity.MESSAGE_TYPE, CardConstants.MESSAGE_BODY_CLICK_EVENT)
                .putExtra(LiquidTransparentActivity.MESSAGE_CLICK_EVENT,
                        cardData(trackId).getJSONObject(CardConstants.MESSAGE_BODY_CLICK_EVENT).toString());
        Robolectric.buildActivity(LiquidTransparentActivity.class, click).create();
        assertEquals(STORE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
        // The card's icon is served through the declared FileProvider.
        Uri icon = Uri.parse("content://com.heytap.mcs.liquid.card.icon.file.provider/cache_images/app_icon_com_example_store.png");
        try (Cursor file = context.getContentResolver().query(icon, new String[] {OpenableColumns.SIZE}, null, null, null)) {
            assertTrue(file.moveToFirst() && file.getLong(0) > 0);
        }
        // The download completes: the card gets the new data, and 5 s on the task ends its card; the host destroys
        // it, and the task's destroy tells the store. The other task's card stays.
        first.request(STORE, "trace-1", 8, 100);
        for (int i = 0; i < 600 && first.cancelled.getCount() > 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        assertEquals(0, first.cancelled.getCount());
        assertEquals(null, cardData(STORE + "_trace-1"));
        assertEquals(1, second.cancelled.getCount());
        assertEquals(1, SeedlingTool.INSTANCE.getShownCardData().size());
        assertNotNull(cardData(STORE + "_trace-2"));
    }

    /** The card data that the card host holds for the task's card, with its first data's initData unwrapped. */
    private static JSONObject cardData(String trackId) {
        for (JSONObject data : SeedlingTool.INSTANCE.getShownCardData().values()) {
            JSONObject card = data.has("initData") ? data.optJSONObject("initData") : data;
            if (trackId.equals(card.optString("trackId"))) {
                return card;
            }
        }
        return null;
    }

    /** A store app pkg; returns the code of the service's refusal of its download task. */
    static int requestCard(String pkg) throws Exception {
        Store store = new Store();
        store.request(pkg, "trace-1", 1, 10);
        assertTrue(store.failed.await(60, TimeUnit.SECONDS));
        return store.code;
    }

    /** A store app's callback for its download task. */
    static class Store extends ILiquidCallback.Stub {
        final CountDownLatch failed = new CountDownLatch(1);
        final CountDownLatch shown = new CountDownLatch(1);
        final CountDownLatch cancelled = new CountDownLatch(1);
        int code;

        /** The store app pkg hands the service its download task in the given status. */
        void request(String pkg, String traceId, int status, int percent) throws Exception {
            DownloadLiquidService service = Robolectric.buildService(DownloadLiquidService.class).create().get();
            ActionInfo action = new ActionInfo();
            action.pkgName = pkg;
            ((ILiquidApiService) service.onBind(null)).requestDownloadSeeding(pkg, 1, "game", traceId, "token",
                    status, "downloading", action, action, percent, this);
        }

        @Override
        public void onStateChanged(String taskid, int state) {
            shown.countDown();
        }

        @Override
        public void onError(String taskid, int errorCode) {
        }

        @Override
        public ActionResult queryStatus(String taskid) {
            return null;
        }

        @Override
        public ActionResult queryResult(String taskid) {
            return null;
        }

        @Override
        public void onCancel(String taskid) {
            cancelled.countDown();
        }

        @Override
        public void onProgress(String taskid, int total, int progress) {
            code = total;
            failed.countDown();
        }
    }
}
