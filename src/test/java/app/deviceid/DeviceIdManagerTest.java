package app.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.welsaria.LegacyDeviceInfoProvider;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdManagerTest {

    /** A new id starts inactive; the connection's activation is stored, so the id read back is the same and active. */
    @Test
    public void activationIsStored() throws Exception {
        DeviceIdManager manager = DeviceIdManager.Holder.getInstance();
        manager.init(new LegacyDeviceInfoProvider(RuntimeEnvironment.getApplication()));
        manager.reset();
        String id = manager.getDeviceIdString();
        assertFalse(manager.isActive(true));

        CountDownLatch stored = new CountDownLatch(1);
        manager.addListener(new DeviceIdListener() {
            @Override
            public void onDeviceIdReady(DeviceId deviceId) {
                stored.countDown();
            }
        });
        manager.activationListener.onConnected();
        assertTrue(stored.await(60, TimeUnit.SECONDS));
        DeviceId reread = manager.refreshDeviceId();
        assertEquals(id, reread.getValue());
        assertTrue(reread.isActive());
    }
}
