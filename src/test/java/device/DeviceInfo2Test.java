package device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import app.notify.oplus.NotifyConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfo2Test {

    /** A domestic build lacks the export feature; an export build has it. */
    @Test
    public void theRegionFollowsTheExportFeature() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(DeviceInfo2.isCnRegion(app));
        assertFalse(DeviceInfo2.isOverseas(app));

        shadowOf(app.getPackageManager()).setSystemFeature(NotifyConstants.EXP_VERSION_FEATURE, true);
        assertFalse(DeviceInfo2.isCnRegion(app));
        assertTrue(DeviceInfo2.isOverseas(app));
    }
}
