package com.heytap.mcs.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class TimeUtil {
    private static final Random RANDOM = new Random();

    /**
     * Spreads a delay between half and one and a half times its base, so devices started together
     * don't all fire at once.
     */
    public static float randomize(float base) {
        return base * (0.5F + RANDOM.nextFloat());
    }

    /**
     * The time as "yyyy-MM-dd HH:mm:ss" in the device's time zone.
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /**
     * The moment the given number of days before now, in milliseconds.
     */
    public static long getTimeBeforeDays(int days) {
        return System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
    }
}
