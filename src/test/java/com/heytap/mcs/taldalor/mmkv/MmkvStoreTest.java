/*
 * Tests DeepSleepStore's per-day deep sleep count and OplusConfigStore's one-time import from
 * SharedPreferences. setUp sets the application context before fetching the store singleton and
 * clears the store, so each test starts with no recorded sleeps.
 */
package com.heytap.mcs.taldalor.mmkv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.heytap.mcs.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MmkvStoreTest {
    private DeepSleepStore deepSleepStore;

    @Before
    public void setUp() {
        // Set before getInstance so the store is obtained while the Robolectric application is in
        // place.
        BaseApplication.appContext = RuntimeEnvironment.getApplication();
        deepSleepStore = DeepSleepStore.getInstance();
        deepSleepStore.clearAll();
    }

    @Test
    public void deepSleepsOfOneDayAreCountedAndKeptAcrossAReload() {
        deepSleepStore.recordDeepSleep();
        deepSleepStore.recordDeepSleep();
        // clearMem drops the in-memory copy, so the count of 2 must come back from stored data.
        deepSleepStore.clearMem();
        assertEquals(2, deepSleepStore.getDeepSleepTimes());
    }

    @Test
    public void aCountFromAnEarlierDayStartsOver() {
        deepSleepStore.setIntData(DeepSleepStore.KEY_DEEP_SLEEP_TIMES, 5);
        // 2 * 24 * 3600 * 1000 = 172,800,000 ms, so the last recorded time falls two days back and
        // the stored 5 belongs to an earlier day.
        deepSleepStore.setLongData(DeepSleepStore.KEY_DEEP_SLEEP_LAST_TIME,
                System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        assertEquals(0, deepSleepStore.getDeepSleepTimes());
        deepSleepStore.recordDeepSleep();
        assertEquals(1, deepSleepStore.getDeepSleepTimes());
    }

    @Test
    public void configMovesFromSharedPreferencesOnce() {
        OplusConfigStore store = OplusConfigStore.getInstance();
        store.clearAll();
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("mcs_config", Context.MODE_PRIVATE);
        preferences.edit().putInt("startup_count", 3).putString("fcm_token", "token").commit();
        // After clearAll the transfer flag reads false.
        assertFalse(store.hasDataTransmittedFromSp());

        store.importFromSharedPreferences(preferences);
        // The caller sets the flag after the import, in that order.
        store.setDataTransmittedFromSp(true);

        assertEquals(3, store.getInt("startup_count", 0));
        assertEquals("token", store.getString("fcm_token", ""));
        assertTrue(store.hasDataTransmittedFromSp());
    }
}
