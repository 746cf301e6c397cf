/*
 * Checks that RomConfigListManager.syncRusState brings the white-list count and rejected count in
 * line with NotifiPermissionManager's saved mode. The app context and MMKV are set up before the
 * singletons are fetched. The two syncs share singleton state, so the second step depends on the
 * first.
 */
package rom.update;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.notifi.NotifiPermissionManager;
import com.tencent.mmkv.MMKV;

import notifypermission.NotifyCountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RomConfigListManagerTest {

    @Test
    public void theWhiteListFollowsTheChannelTheConfigAsksFor() {
        Context context = RuntimeEnvironment.getApplication();
        BaseApplication.appContext = context;
        MMKV.initialize(context);
        NotifiPermissionManager manager = NotifiPermissionManager.getInstance();
        // Before any sync the count starts at 1.
        assertEquals(1, NotifyCountManager.getInstance().getCount());

        // The Ola config asks for the ROM's list while the server's is stored.
        manager.setSavedMode(2);
        RomConfigListManager.syncRusState(context);
        assertEquals(2, NotifyCountManager.getInstance().getCount());
        // Mode 2 raises both the list count and the rejected count to 2.
        assertEquals(2, manager.getRejectedCount());

        // Back to the server's list: the ROM's list is cleared.
        manager.setSavedMode(1);
        RomConfigListManager.syncRusState(context);
        // After a sync under mode 1, the rejected count falls back to 1.
        assertEquals(1, manager.getRejectedCount());
    }
}
