/*
 * Reports whether minors mode restricts notifications, from two secure settings. supportMinorsMode
 * reads device support once and caches it in a static volatile field. getMinorsModeState reads the
 * enabled flag only on supporting devices. isMinorsModeRestricted also requires the message's
 * extra-ready flag.
 */
package app.callkit;

import android.content.Context;
import android.provider.Settings;

import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import app.log.McsLog;

public class MinorModeUtil {
    public static final String MINORS_MODE_KEY = "minors_mode";
    public static final String MINORS_MODE_ENABLED_KEY = "minors_mode_enabled";
    public static final String TAG = "MinorModeUtil";
    /**
     * Null means not checked yet. After the first call with a non-null context, the value stays
     * fixed for the life of the process, including false after a failed read.
     */
    public static volatile Boolean sMinorsModeSupported = null;

    public static boolean getMinorsModeState(Context context) {
        if (context == null) {
            McsLog.errorLogTagged(TAG, "getMinorsModeState: context is null");
            return false;
        }

        // On devices without support, the enabled flag is never read.
        if (!supportMinorsMode(context)) {
            return false;
        }

        try {
            // A missing setting defaults to 0; only the value 1 counts as enabled.
            final int minorsModeEnabled = Settings.Secure.getInt(context.getContentResolver(), MINORS_MODE_ENABLED_KEY, 0);
            return minorsModeEnabled == 1;
        } catch (Exception e) {
            McsLog.errorLogTagged(TAG, "Failed to get minors mode state: " + e.getMessage());
            return false;
        }
    }

    public static boolean isMinorsModeRestricted(Context context, NotificationMessage2 msg) {
        // Short-circuit order keeps null arguments away from isExtraReady and the settings lookup.
        return msg != null && context != null && msg.isExtraReady() && getMinorsModeState(context);
    }

    public static boolean supportMinorsMode(Context context) {
        if (context == null) {
            McsLog.errorLogTagged(TAG, "supportMinorsMode: context is null");
            return false;
        }

        // Two threads may both miss the cache and read the setting; both store the same value.
        if (sMinorsModeSupported != null) {
            return sMinorsModeSupported;
        }

        try {
            final int minorsModeValue = Settings.Secure.getInt(context.getContentResolver(), MINORS_MODE_KEY, 0);
            sMinorsModeSupported = (minorsModeValue == 1);
            if (McsLog.isErrorEnabled()) {
                McsLog.debugLogTagged(TAG, "Device minors mode support: " + sMinorsModeSupported);
            }
        } catch (Exception e) {
            McsLog.errorLogTagged(TAG, "Failed to check minors mode support: " + e.getMessage());
            sMinorsModeSupported = false;
        }

        return sMinorsModeSupported;
    }
}
