/*
 * Groups static helpers for zero-padded time-zone offset strings, killing a process by pid,
 * reading the current user id and user serial number, detecting a fold display through a framework
 * resource, and lenient int/long parsing that falls back to 0. formatTimeZoneOffset builds on
 * appendPadded, and getDefaultTimeZoneOffset feeds it the default zone's raw offset. No state is
 * kept between calls.
 */
package app.util;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.utils.MultiUserUtils;

import app.log.McsLog;

import java.util.TimeZone;

public class SystemUtil {

    public static final String LOG_TAG = "com.heytap.mcs---";

    public static final int TWO_DIGIT_WIDTH = 2;
    public static final int MINUTES_PER_HOUR = 60;

    /**
     * Left-pads with '0' until the digits reach width; a longer value is appended unpadded, so
     * width 2 with 5 gives "05" and with 123 gives "123".
     */
    public static void appendPadded(StringBuilder s, int width, int value) {
        String val = Integer.toString(value);
        for (int i = 0; i < width - val.length(); i++) {
            s.append('0');
        }
        s.append(val);
    }

    /**
     * Converts milliseconds to whole minutes, truncating toward zero, and moves the sign out so
     * hours and minutes are both non-negative. For example, -19800000 ms gives -330 minutes, sign
     * '-', 330/60=5 and 330%60=30, which yields "GMT-05:30" with both flags set and "-0530" with
     * neither.
     */
    public static String formatTimeZoneOffset(boolean includeGmt, boolean colon, int offsetMillis) {
        int offsetMinutes = offsetMillis / 1000 / 60;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        // A capacity of 9 fits the longest form, "GMT+hh:mm".
        StringBuilder builder = new StringBuilder(9);

        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);
        appendPadded(builder, TWO_DIGIT_WIDTH, offsetMinutes / MINUTES_PER_HOUR);
        if (colon) {
            builder.append(':');
        }

        appendPadded(builder, TWO_DIGIT_WIDTH, offsetMinutes % MINUTES_PER_HOUR);

        return builder.toString();
    }

    /**
     * 退出进程代码
     *
     * @param pid 进程号
     */
    public static void exitProcess(Context context, int pid) {
        // Any Exception from logging or from killProcess is caught and only logged, so this call
        // never throws to the caller.
        try {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(LOG_TAG, "doExitMCSProcess pkg = " + context.getPackageName() + " pid = " + pid);
            }
            android.os.Process.killProcess(pid);
        } catch (Exception e) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(LOG_TAG, "doExitMCSProcess" + e);
            }
        }
    }


    public static String getDefaultTimeZoneOffset() {
        TimeZone timezone = TimeZone.getDefault();
        // The raw offset ignores daylight saving, so the string shows the standard offset all
        // year.
        return formatTimeZoneOffset(true, true, timezone.getRawOffset());
    }




    /**
     * 获取当前的userId
     */
    public static int getCurrentUserId(Context context) {

        return MultiUserUtils.getContextUserId(context);
    }

    /**
     * 获取当前的serial number
     */
    public static long getUserSerialNumber(Context context) {
        // Stays 0 when there is no user handle or no UserManager, so callers can read 0 as "not
        // available".
        long result = 0l;

        UserHandle userHandle = MultiUserUtils.getContextUser(context);
        if (userHandle != null) {
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            if (userManager != null) {
                result = userManager.getSerialNumberForUser(userHandle);
            }
        }

        return result;
    }



    public static boolean isFoldDevice() {

        return isFoldDisplay(BaseApplication.getAppContext());
    }

    public static boolean isFoldDisplay(Context context) {
        boolean result = false;
        // getIdentifier returns 0 when the framework has no such bool resource, which leaves the
        // result false. When the resource exists, its actual value is returned, so the "true" log
        // only means the resource was found.
        int foldPropertyResId = context.getResources().getIdentifier("config_lidControlsDisplayFold", "bool", "android");
        if (foldPropertyResId > 0) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("isFoldDisplay is true");
            }
            result = context.getResources().getBoolean(foldPropertyResId);
        } else {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("isFoldDisplay is false");
            }
        }

        return result;
    }



    /**
     * Null, empty, unparsable and out-of-range input (for example "3000000000") all give 0, so the
     * result cannot be told apart from a parsed "0".
     */
    public static int parseInt(String str) {
        int realIntValue = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                realIntValue = Integer.parseInt(str);

            } catch (NumberFormatException e) {
                McsLog.errorWithLineTag("parseInt--NumberFormatException:e" + e.toString());
            }
        }
        return realIntValue;
    }

    /**
     * Follows the same rules as parseInt for the long range: empty or bad input returns 0 after
     * logging.
     */
    public static long parseLong(String str) {
        long realLongValue = 0l;
        if (!TextUtils.isEmpty(str)) {
            try {
                realLongValue = Long.parseLong(str);

            } catch (NumberFormatException e) {
                McsLog.errorWithLineTag("parseLong--NumberFormatException");
            }
        }
        return realLongValue;
    }
}
