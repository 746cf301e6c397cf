/*
 * Checks that NotificationClickRecordStore keeps click records per package, finds them by message
 * id within that package, and drops them all on removal. BaseApplication.appContext has to be set
 * before getInstance is called.
 */
package com.heytap.mcs.biz.appswitch.appmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.heytap.mcs.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationClickRecordStoreTest {

    @Test
    public void clicksAreKeptPerPackageAndFoundByMessageId() {
        // The store is obtained only after the application context is assigned.
        BaseApplication.appContext = RuntimeEnvironment.getApplication();
        NotificationClickRecordStore store = NotificationClickRecordStore.getInstance();
        NotificationClickRecord first = new NotificationClickRecord("m1");
        first.setClickTime(1000L);
        NotificationClickRecord second = new NotificationClickRecord("m2");
        second.setClickTime(2000L);
        store.addRecord("com.example.app", first);
        store.addRecord("com.example.app", second);

        // Both records added for the package are kept, rather than the second replacing the first.
        assertEquals(2, store.getRecords("com.example.app").size());
        assertEquals(2000L, store.findRecord("com.example.app", "m2").getClickTime());
        // Lookup is scoped to the package: m1 exists, but under com.example.app, so searching
        // another package returns null.
        assertNull(store.findRecord("com.example.other", "m1"));

        // Removal drops every record of the package, leaving an empty list rather than null.
        store.removeRecords("com.example.app");
        assertTrue(store.getRecords("com.example.app").isEmpty());
    }
}
