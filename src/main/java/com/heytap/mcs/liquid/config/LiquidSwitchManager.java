/*
 * Passes switch changes on only for packages in the cached cloud app list: the package's flag is
 * set to true and the one registered listener is told.
 */
package com.heytap.mcs.liquid.config;

public class LiquidSwitchManager {

    public interface SwitchListener {
        void onAppSwitched(String pkg);
    }

    /**
     * A single slot: setListener replaces any earlier listener, and null turns notification off.
     */
    public SwitchListener listener;

    public LiquidSwitchManager() {
    }

    public static LiquidSwitchManager getInstance() {
        return LiquidSwitchManagerHolder.instance;
    }

    /**
     * Packages missing from the cached app list are ignored. For known packages the flag is always
     * written as true, whatever its earlier value.
     */
    public void notifySwitchChanged(String pkg) {
        if (LiquidCloudConfigManager.getInstance().getCachedAppInfo(pkg) != null) {
            LiquidCloudConfigManager.getInstance().saveFlag(pkg, true);
            // The field is read once into a local, so a setListener(null) between the check and
            // the call cannot cause a null dereference.
            SwitchListener listener = this.listener;
            if (listener != null) {
                listener.onAppSwitched(pkg);
            }
        }
    }

    public void setListener(SwitchListener listener) {
        this.listener = listener;
    }

    public static class LiquidSwitchManagerHolder {
        public static LiquidSwitchManager instance = new LiquidSwitchManager();
    }
}
