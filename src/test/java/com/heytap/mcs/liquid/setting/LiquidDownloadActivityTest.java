package com.heytap.mcs.liquid.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.garberex.appcompat.preference.COUILoadInstallProgressPreference;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.heytap.env.TestEnv;
import com.heytap.mcs.McsApplicationTest;
import com.heytap.mcs.liquid.config.LiquidCloudConfigManager;
import com.heytap.mcs.taldalor.mmkv.AppRegisterStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;
import java.util.Map;

import actions.ResourceIds;
import app.liquid.settings.LiquidFragment;
import configserver.ConfigServerStub;

@RunWith(RobolectricTestRunner.class)
public class LiquidDownloadActivityTest {
    private ConfigServerStub server;

    @After
    public void tearDown() {
        System.clearProperty(TestEnv.CLOUD_CONFIG_URL);
        System.clearProperty(TestEnv.CLOUD_CONFIG_SIGNATURE_KEY);
        server.close();
    }

    /**
     * The screen lists the pop scene apps of the fluid cloud config that the start's cloud config
     * request fetched: an installed one as a switch that is on, then one not installed as an
     * install row (its icon comes from the registered BitmapProvider and its button text from
     * liquid_cloud_action_install; a failure there drops the row); a game scene app is left out.
     * Turning the switch off stores it off, and the reopened screen shows it off.
     */
    @Test
    public void listsTheLiquidAppsOfTheCloudConfig() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.installed";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Installed";
        Shadows.shadowOf(context.getPackageManager()).installPackage(info);
        server = new ConfigServerStub();
        server.publishEntities("fluid_cloud_config", 2, List.of(Map.of("data1", "[]", "data2", "3", "data4", "2",
                "data3", "[{\"pkg\":\"com.example.game\",\"appName\":\"Game\",\"sceneType\":2},"
                        + "{\"pkg\":\"com.example.absent\",\"appName\":\"Absent\",\"sceneType\":1},"
                        + "{\"pkg\":\"com.example.installed\",\"appName\":\"Installed\",\"sceneType\":1}]")));
        System.setProperty(TestEnv.CLOUD_CONFIG_URL, server.url());
        System.setProperty(TestEnv.CLOUD_CONFIG_SIGNATURE_KEY, ConfigServerStub.publicKey());
        AppRegisterStore.getInstance().setBooleanValue("cloud_config_env", true);

        McsApplicationTest.awaitStartup();
        for (int i = 0; i < 1200 && LiquidCloudConfigManager.getInstance().getCachedApps() == null; i++) {
            Thread.sleep(50);
        }
        LiquidDownloadActivity activity = Robolectric.buildActivity(LiquidDownloadActivity.class).setup().get();
        LiquidFragment fragment = rows(activity);

        assertEquals("More options", activity.getTitle());
        assertFalse(fragment.findPreference(LiquidFragment.emptyContentKey).isVisible());
        assertEquals(2, fragment.switchCategory.getPreferenceCount());
        COUISwitchPreference installed = (COUISwitchPreference) fragment.switchCategory.getPreference(0);
        assertEquals("Installed", installed.getTitle());
        assertTrue(installed.isChecked());
        COUILoadInstallProgressPreference absent = (COUILoadInstallProgressPreference) fragment.switchCategory.getPreference(1);
        assertEquals("com.example.absent", absent.getKey());
        assertEquals("Absent", absent.getTitle());

        installed.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LiquidCloudConfigManager.getInstance().isAppEnabled("com.example.installed"));
        fragment = rows(Robolectric.buildActivity(LiquidDownloadActivity.class).setup().get());
        assertFalse(((COUISwitchPreference) fragment.switchCategory.getPreference(0)).isChecked());
    }

    private static LiquidFragment rows(LiquidDownloadActivity activity) throws InterruptedException {
        LiquidFragment fragment = (LiquidFragment) activity.getSupportFragmentManager().findFragmentById(ResourceIds.Ids.settings);
        for (int i = 0; i < 1200 && fragment.switchCategory.getPreferenceCount() < 2; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return fragment;
    }
}
