package com.heytap.mcs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The A/B test group of this device: kept in the "ab_config" preferences, assigned on the first
 * init as the user's bucket (0-99) and re-read on each update.
 */
public class AbConfig {
    public static volatile int bucket = -1;

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ab_config", Context.MODE_PRIVATE);
        if (!prefs.contains("bucket")) {
            prefs.edit().putInt("bucket", new java.util.Random().nextInt(100)).apply();
        }
        update(context);
    }

    public static void update(Context context) {
        bucket = context.getSharedPreferences("ab_config", Context.MODE_PRIVATE).getInt("bucket", -1);
    }
}
