package tangram.cloudconfig;

import app.log3.Logger2;

/**
 * Asks both cloud config products for their updates, as the update job runs.
 */
public final class CloudConfigUpdater {
    private static final String TAG = "CloudConfigManager";

    private CloudConfigUpdater() {
    }

    public static void refreshCloudConfig() {
        boolean main = CloudConfigManager2.getInstance().getMainCtrl().checkUpdate();
        boolean secondary = CloudConfigManager2.getInstance().getSecondaryCtrl().checkUpdate();
        Logger2.debugWithTag(TAG, "refreshCloudConfig main: " + main + ", secondary: " + secondary);
    }
}
