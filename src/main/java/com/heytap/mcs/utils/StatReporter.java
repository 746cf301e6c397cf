package com.heytap.mcs.utils;

import android.content.Context;

import com.heytap.mcs.statistics.storage.PreferenceHandler;

/**
 * Counts the push service's start results, one counter for each result.
 */
public class StatReporter {

    public static void report(Context context, String result) {
        String key = "push_start_" + result;
        PreferenceHandler.setInt(context, key, PreferenceHandler.getInt(context, key) + 1);
        DebugLog.record("stat", "push start " + result);
    }
}
