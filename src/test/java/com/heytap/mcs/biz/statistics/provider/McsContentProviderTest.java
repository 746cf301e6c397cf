package com.heytap.mcs.biz.statistics.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class McsContentProviderTest {

    /** The system UI's exposure report is taken on the track_event path; any other path answers failed. */
    @Test
    public void exposureReportIsTakenOnTrackEventPath() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("notification_expose", "[{\"push_id\":\"m-1\",\"pkg\":\"com.example.app\"}]");

        assertEquals("content://com.heytap.mcs.provider/track_event/success",
                String.valueOf(resolver.insert(Uri.parse("content://com.heytap.mcs.provider/track_event"), values)));
        assertEquals("content://com.heytap.mcs.provider/track_event/failed",
                String.valueOf(resolver.insert(Uri.parse("content://com.heytap.mcs.provider/other"), values)));
    }
}
