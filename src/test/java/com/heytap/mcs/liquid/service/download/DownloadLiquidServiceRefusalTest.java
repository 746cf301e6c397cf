package com.heytap.mcs.liquid.service.download;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A class of its own: the fluid entry support is checked once a process. */
@RunWith(RobolectricTestRunner.class)
public class DownloadLiquidServiceRefusalTest {

    @Test
    public void aDownloadCardRequestIsRefusedWhereTheRomHasNoFluidEntry() throws Exception {
        // 30: the ROM does not ship the fluid entry feature
        assertEquals(30, DownloadLiquidServiceTest.requestCard(RuntimeEnvironment.getApplication().getPackageName()));
    }
}
