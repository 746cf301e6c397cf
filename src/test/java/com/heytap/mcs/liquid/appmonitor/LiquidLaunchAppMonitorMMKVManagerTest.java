/*
 * Checks that the click-record store returns a package's records ordered by click time and finds
 * one by track id, with null for an unknown id. The records are added newest first, so the order
 * comes from click time and not from insertion.
 */
package com.heytap.mcs.liquid.appmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.heytap.mcs.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LiquidLaunchAppMonitorMMKVManagerTest {

    @Test
    public void cardClicksAreStoredInClickOrderAndFoundByTrackId() {
        // Set before the manager is first obtained.
        BaseApplication.appContext = RuntimeEnvironment.getApplication();
        LiquidLaunchAppMonitorMMKVManager manager = LiquidLaunchAppMonitorMMKVManager.getInstance();
        manager.addRecord("com.example.game", new LiquidClickRecord("s1", "t2", "com.example.game", 2000L, new HashMap<>()));
        manager.addRecord("com.example.game", new LiquidClickRecord("s1", "t1", "com.example.game", 1000L, new HashMap<>()));

        // t1 has click time 1000 and was added second, yet it is returned first.
        assertEquals("t1", manager.getRecords("com.example.game").iterator().next().getTrackId());
        assertEquals(2000L, manager.findRecordByTrackId("com.example.game", "t2").getClickTime());
        assertNull(manager.findRecordByTrackId("com.example.game", "t3"));
    }
}
