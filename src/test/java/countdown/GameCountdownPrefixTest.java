package countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.heytap.mcs.PushDeliveryTest;
import com.heytap.mcs.liquid.config.LiquidSettingSwitchManager;
import com.oplus.pantanal.seedling.util.SeedlingTool;

import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * GameCountdownCardTest's push and card helpers, in a class of its own: the program is started and connected once a
 * process (the suite runs one JVM a test class), and a second start in one JVM meets the first's connect count and
 * message ids.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushDeliveryTest.ShadowPendingIntentAsUser.class, instrumentedPackages = "pushserver")
public class GameCountdownPrefixTest {
    final GameCountdownCardTest cards = new GameCountdownCardTest();

    @After
    public void tearDown() {
        cards.tearDown();
    }

    /**
     * While a countdown of one app runs, a countdown of another app whose package begins with the first's is its
     * own: taken, and its card shown beside the first's, under its own service id.
     */
    @Test
    public void aCountdownOfAnAppPrefixingARunningOnesPackageIsShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(LiquidSettingSwitchManager.FEATURE_SUPPORT_FLUID_ENTRY, true);
        Robolectric.setupContentProvider(GameCountdownCardTest.BrandSettings.class, "com.oplus.pantanal.ums.settings");
        Robolectric.setupContentProvider(GameCountdownCardTest.BrandSettings.class, "com.oplus.pantanal.ums.statictis");
        SecretKeySpec key = cards.delivery.startConnected(GameCountdownCardTest.TIDEPOOL);
        PushDeliveryTest.installTarget(GameCountdownCardTest.TIDE);
        shadowOf(context.getPackageManager()).setApplicationIcon(GameCountdownCardTest.TIDEPOOL, new ColorDrawable(0xff0000aa));
        shadowOf(context.getPackageManager()).setApplicationIcon(GameCountdownCardTest.TIDE, new ColorDrawable(0xff00aa00));

        long end = System.currentTimeMillis() + 170_000;
        cards.publish(key, GameCountdownCardTest.TIDEPOOL, "268452020", "msg-1", "trace-1", "act-1", 0, end);
        assertNotNull(GameCountdownCardTest.awaitCard(data -> "com.example.tidepool_act-1".equals(data.optString("trackId"))));
        cards.publish(key, GameCountdownCardTest.TIDE, "268452021", "msg-2", "trace-2", "act-2", 0, end);
        assertNotNull(GameCountdownCardTest.awaitCard(data -> "com.example.tide_act-2".equals(data.optString("trackId"))));
        assertEquals(2, SeedlingTool.INSTANCE.getShownCardData().size());
    }
}
