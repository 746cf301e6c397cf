/*
 * Checks the per-day display limit of AppConfigManager.updateDisplayCount, which counts displays
 * on the given AppConfigBean and returns whether one more is allowed at the passed time.
 */
package app.push.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.heytap.mcs.opush.model.appconfig.AppConfigBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AppConfigManagerTest {

    /**
     * Local time at the top of the given hour on a day of one fixed month; only day and hour vary
     * between calls.
     */
    private static long at(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.MARCH, day, hour, 0, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void theDailyDisplayLimitStopsTheThirdOfTwoAndStartsAgainNextDay() {
        AppConfigManager manager = new AppConfigManager(RuntimeEnvironment.getApplication());
        AppConfigBean config = new AppConfigBean();
        assertTrue(manager.updateDisplayCount(RuntimeEnvironment.getApplication(), config, 2, at(3, 9)));
        assertTrue(manager.updateDisplayCount(RuntimeEnvironment.getApplication(), config, 2, at(3, 12)));
        // The third call on day 3 with a limit of 2 is refused, and the count stays at 2.
        assertFalse(manager.updateDisplayCount(RuntimeEnvironment.getApplication(), config, 2, at(3, 20)));
        assertEquals(2, config.getDisplayCount());
        assertTrue(manager.updateDisplayCount(RuntimeEnvironment.getApplication(), config, 2, at(4, 8)));
        // A call on the next day restarts the count at 1.
        assertEquals(1, config.getDisplayCount());
        // NO_LIMIT allows the display whatever the count.
        assertTrue(manager.updateDisplayCount(RuntimeEnvironment.getApplication(), config, AppConfigManager.NO_LIMIT, at(4, 9)));
    }
}
