/*
 * Checks PreferenceHandler's int and reset-time accessors on Robolectric's application context. It
 * also checks that once the shared preferences file "oplus_config_" plus the package name holds
 * data, reads and writes go to that file only.
 */
package com.heytap.mcs.statistics.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHandlerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The application start counts its runs as PreferenceHandler.setInt(get + 1). */
    @Test
    public void startCountGrowsByOneEachRun() {
        for (int run = 0; run < 2; run++) {
            // Reads and increments twice starting from an unset key: 0 becomes 1, then 2. An unset
            // int therefore reads as 0.
            PreferenceHandler.setInt(context, "startup_count", PreferenceHandler.getInt(context, "startup_count") + 1);
        }
        assertEquals(2, PreferenceHandler.getInt(context, "startup_count"));
        // A reset time that was never set reads as 0L.
        assertEquals(0L, PreferenceHandler.getResetTime(context));
        PreferenceHandler.setResetTime(context, 1234L);
        assertEquals(1234L, PreferenceHandler.getResetTime(context));
    }

    /** Once the primary config file holds data, it alone is read and written. */
    @Test
    public void primaryFileWinsOnceItHoldsData() {
        // Written while the primary file is still empty, so the 5 goes somewhere other than that
        // file.
        PreferenceHandler.setInt(context, "connect_count", 5);
        context.getSharedPreferences("oplus_config_" + context.getPackageName(), 0)
                .edit().putInt("heart_count", 7).commit();

        assertEquals(7, PreferenceHandler.getInt(context, "heart_count"));
        // Once heart_count sits in the primary file, the earlier 5 is no longer visible and
        // connect_count reads 0.
        assertEquals(0, PreferenceHandler.getInt(context, "connect_count"));
        // This write lands in the primary file, which the next assertion reads directly.
        PreferenceHandler.setInt(context, "connect_count", 3);
        assertEquals(3, context.getSharedPreferences("oplus_config_" + context.getPackageName(), 0)
                .getInt("connect_count", 0));
    }
}
