package com.heytap.mcs.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.heytap.mcs.McsApplicationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import app.push.init.McsInitializer;
import circular.HeartBeatMessages;

@RunWith(RobolectricTestRunner.class)
public class SystemUIPanelStateReceiverTest {

    /** The host's part: the system UI, which declares its top-notice support in its manifest's meta-data. */
    public static void installSystemUi(Application app) {
        PackageInfo systemUi = new PackageInfo();
        systemUi.packageName = "com.android.systemui";
        systemUi.applicationInfo = new ApplicationInfo();
        systemUi.applicationInfo.packageName = systemUi.packageName;
        systemUi.applicationInfo.metaData = new Bundle();
        systemUi.applicationInfo.metaData.putBoolean("commercialization_notice_support", true);
        shadowOf(app.getPackageManager()).installPackage(systemUi);
    }

    /** Pulling down the notification panel in portrait marks the panel open for the heartbeat's circular messages. */
    @Test
    public void expandedPanelIsNoLongerCollapsed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        McsApplicationTest.awaitStartup();
        installSystemUi(app);
        McsInitializer.getInstance().registerPanelStateReceiver(app);
        HeartBeatMessages.getInstance().setPanelCollapsed(true);
        try {
            app.sendBroadcast(new Intent(SystemUIPanelStateReceiver.ACTION_PANEL_STATE)
                    .putExtra(SystemUIPanelStateReceiver.EXTRA_PANEL_EXPANDED, true));
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < 1200 && HeartBeatMessages.getInstance().panelCollapsed; i++) {
                Thread.sleep(50);
            }
            assertFalse(HeartBeatMessages.getInstance().panelCollapsed);
        } finally {
            HeartBeatMessages.getInstance().setPanelCollapsed(true);
        }
    }
}
