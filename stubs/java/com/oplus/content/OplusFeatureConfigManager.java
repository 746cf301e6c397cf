// Stand-in for the device ROM's com.oplus.content.OplusFeatureConfigManager, which answers whether
// the ROM ships a feature. Here the ROM's features are the system features the device's package
// manager lists; the host declares none.
package com.oplus.content;

import android.app.ActivityThread;
import android.app.Application;

public class OplusFeatureConfigManager {
    private static final OplusFeatureConfigManager INSTANCE = new OplusFeatureConfigManager();

    public static OplusFeatureConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean hasFeature(String name) {
        Application application = ActivityThread.currentApplication();
        return application != null && application.getPackageManager().hasSystemFeature(name);
    }
}
