/*
 * Reads hints about the device's form: a global setting for the folding mode, and the build
 * characteristics system property checked for a tablet marker. Any failure is treated as not
 * foldable or not a tablet.
 */
package app.util;

import android.content.Context;
import android.provider.Settings;

import android.os.SystemProperties;

public class FoldingUtil {
    public static final String FOLDING_MODE_KEY = "oplus_system_folding_mode";
    public static final String BUILD_CHARACTERISTICS_PROP = "ro.build.characteristics";
    public static final String TABLET_MARKER = "tablet";

    public static final int FOLDING_NONE = -1;

    public static final int getFoldingMode(Context context) {
        try {
            // -1 is both the default for a missing setting and the value returned on error, so
            // isFoldable reports false in either case.
            return Settings.Global.getInt(context.getContentResolver(), "oplus_system_folding_mode", -1);
        } catch (Exception e) {
            return -1;
        }
    }

    public static final boolean isFoldable(Context context) {
        return -1 != getFoldingMode(context);
    }

    public static final boolean isTablet() {
        try {
            String characteristics = SystemProperties.get("ro.build.characteristics");
            // A substring match, so a value such as "default,tablet" also counts as a tablet.
            if (characteristics != null && characteristics.contains(TABLET_MARKER)) return true;
        } catch (Exception ignored) {
        }
        return false;
    }
}
