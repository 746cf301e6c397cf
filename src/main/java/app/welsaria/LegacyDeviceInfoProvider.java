package app.welsaria;

import android.content.Context;

/**
 * Adds nothing to DeviceInfoProvider; it is the type passed to WelsaRiaInitializer.
 */
public class LegacyDeviceInfoProvider extends DeviceInfoProvider {
    public LegacyDeviceInfoProvider(Context context) {
        super(context);
    }
}
