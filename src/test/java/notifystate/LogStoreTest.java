/*
 * Checks that LogStore's white list of packages not yet installed keeps a package until its first
 * launch, and sends a data-change broadcast on each change. The test sets
 * BaseApplication.appContext and initializes MMKV before creating the store, which starts with no
 * white list.
 */
package notifystate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.heytap.mcs.BaseApplication;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LogStoreTest {

    @Test
    public void aNotInstalledPackageIsWatchedUntilItsFirstLaunch() {
        Application app = RuntimeEnvironment.getApplication();
        BaseApplication.appContext = app;
        MMKV.initialize(app);
        LogStore store = new LogStore();
        assertFalse(store.hasWhiteList());

        store.insertPackages(Arrays.asList("com.example.a", "com.example.b"));
        assertTrue(store.isInWhiteList("com.example.a"));
        // Inserting two packages sends a single broadcast, not one per package.
        assertEquals(1, Shadows.shadowOf(app).getBroadcastIntents().size());
        assertEquals("notify_white_list_app_not_installed_data_change",
                Shadows.shadowOf(app).getBroadcastIntents().get(0).getAction());

        // The launch removes only com.example.a, leaves com.example.b on the list and sends a
        // second broadcast.
        store.onWhiteListAppLaunched("com.example.a");
        assertFalse(store.isInWhiteList("com.example.a"));
        assertTrue(store.isInWhiteList("com.example.b"));
        assertEquals(2, Shadows.shadowOf(app).getBroadcastIntents().size());
    }
}
