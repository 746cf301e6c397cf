/*
 * Checks that a StickySameAppClientConfiguration handed to ScatterConfigUtil sets what the scatter
 * check reads. In this test the data takes a switch, an interval of 600 seconds and a client count
 * of 3.
 */
package scatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.heytap.mcs.config.cloudCtr.StickySameAppClientConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScatterConfigUtilTest {

    @Test
    public void cloudConfigSetsTheSwitchIntervalAndCountThatTheScatterCheckReads() {
        StickySameAppClientConfiguration configuration = new StickySameAppClientConfiguration();
        configuration.setData(new StickySameAppClientConfiguration.AppScatterConfig(true, 600, 3));
        ScatterConfigUtil.setStickySameAppClientConfig(configuration);

        // Taken once, so both checks measure elapsed time from the same moment.
        long now = System.currentTimeMillis();
        assertEquals(3, ScatterConfigUtil.getSameAppClientCount());
        // 300000 ms is 300 s, inside the 600-second interval, so the condition holds. 700000 ms is
        // 700 s, past the interval, so it does not hold.
        assertTrue(ScatterConfigUtil.isScatterConditionMet(now - 300000L));
        assertFalse(ScatterConfigUtil.isScatterConditionMet(now - 700000L));

        configuration.setData(new StickySameAppClientConfiguration.AppScatterConfig(false, 600, 3));
        // The same configuration object is set again after setData, so the new switch takes
        // effect. With the switch off, even zero elapsed time fails.
        ScatterConfigUtil.setStickySameAppClientConfig(configuration);
        assertFalse(ScatterConfigUtil.isScatterConditionMet(now));
    }
}
