/*
 * Supplies the current epoch milliseconds and a formatted local timestamp.
 */
package com.heytap.mcs.biz.statistics.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeInfoUtil {

    public static final long MILLISECOND_OF_A_SECOND = 1000;

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * The current wall-clock time as local "yyyy-MM-dd HH:mm:ss".
     */
    public static String getFormatTime() {
        // A new SimpleDateFormat is built on each call because that class is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(getCurrentTime()));
    }
}
