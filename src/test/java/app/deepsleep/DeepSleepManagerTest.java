package app.deepsleep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.heytap.mcs.taldalor.mmkv.DeepSleepStore;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeepSleepManagerTest {

    /** The system's deep-sleep setting turning to 4 after register is applied: the entry is counted. */
    @Test
    public void settingChangeEntersDeepSleep() {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app);
        DeepSleepManager.getInstance().register(app);
        int before = DeepSleepStore.getInstance().getDeepSleepTimes();

        Settings.System.putInt(app.getContentResolver(), DeepSleepManager.DIS_NET_TYPE_KEY, 4);
        app.getContentResolver().notifyChange(DeepSleepManager.getDisNetTypeUri(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, DeepSleepStore.getInstance().getDeepSleepTimes());
    }
}
