/*
 * Reports the feature as enabled exactly when OplusNotifyHelper.isLegacyRom() returns true.
 */
package app.feature;

import app.notify.oplus.OplusNotifyHelper;

public class FeatureFacade {
    public static boolean isFeatureEnabled() {
        return OplusNotifyHelper.isLegacyRom();
    }
}
