package app.firstlaunch;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.heytap.mcs.BaseApplication;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchAppManagerTest {

    /** A saved config's apps that have not launched today are the ones watched. */
    @Test
    public void savedConfigAppsAreWatched() {
        Application app = RuntimeEnvironment.getApplication();
        BaseApplication.appContext = app;
        MMKV.initialize(app);
        FirstLaunchAppManager manager = new FirstLaunchAppManager();
        manager.saveConfig("[{\"appPackageName\":\"com.example.a\"},{\"appPackageName\":\"com.example.b\"}]", 1);
        assertEquals(new HashSet<>(Arrays.asList("com.example.a", "com.example.b")), manager.launchAppBeans.keySet());
    }
}
