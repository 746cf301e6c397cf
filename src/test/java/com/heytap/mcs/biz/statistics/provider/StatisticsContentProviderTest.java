/*
 * Checks the statistics provider's trackEvent insert from another process: besides taking the new
 * event, it drains the backup manager. The test backs up one event and notes the in-transmit
 * counter kept in runtime config. It then inserts logTap, eventId and logMap values and expects a
 * success URI, an empty backup and the counter raised by one.
 */
package com.heytap.mcs.biz.statistics.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.net.Uri;

import com.heytap.mcs.biz.statistics.StatisticBackupManager;
import com.heytap.mcs.config.runtime.RuntimeStatusConfigMMKVManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsContentProviderTest {

    /** An event sent from another process is taken, and the events backed up earlier are sent with it. */
    @Test
    public void trackEventAlsoSendsBackedUpEvents() {
        StatisticBackupManager.getInstance().add("10001", "push_arrive", "{\"a\":\"1\"}");
        // Read before the insert so the check holds whatever count is already stored.
        long before = RuntimeStatusConfigMMKVManager.getInstance().getLong("push_event_backup_in_transmit_count", 0);
        ContentValues values = new ContentValues();
        values.put("logTap", "10001");
        values.put("eventId", "push_show");
        values.put("logMap", "{\"b\":\"2\"}");
        Uri uri = Uri.parse("content://com.heytap.mcs.StatisticsContentProvider/trackEvent");

        Uri result = RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);

        assertEquals(uri + "/success", String.valueOf(result));
        assertEquals(0, StatisticBackupManager.getInstance().allKeys().length);
        // Exactly one backed-up event was handed on, so the counter grows by one.
        assertEquals(before + 1, RuntimeStatusConfigMMKVManager.getInstance().getLong("push_event_backup_in_transmit_count", 0));
    }
}
