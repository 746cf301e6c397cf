package salemode;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

/**
 * The sale-mode settings that the Ola config sets: the notification manager switch and the apps
 * it handles.
 */
public class SaleModeSettings extends MmkvWrapper {
    public static final String storeName = "mmkv_com.heytap.mcs.salemode";

    public SaleModeSettings() {
        super(storeName, 2);
    }

    public static SaleModeSettings getInstance() {
        return SettingsHolder.getInstance();
    }

    public static class SettingsHolder {
        public static final SaleModeSettings instance = new SaleModeSettings();

        public static SaleModeSettings getInstance() {
            return instance;
        }
    }
}
