/*
 * Checks that UnitManager keeps the unit on disk: a value saved by one instance is read by a fresh
 * one, and clear leaves both that instance and a fresh one with an empty unit.
 */
package ip.source;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.context.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class UnitManagerTest {

    @Before
    public void setUp() {
        // Setting the flag back to false lets init run again with this test's application context.
        AppContextHolder.initialized = false;
        AppContextHolder.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aSavedUnitIsReadBackByTheNextProcess() {
        new UnitManager().saveUnit("unit-7");
        assertEquals("unit-7", new UnitManager().getUnit());
    }

    @Test
    public void clearingForgetsTheUnitOnDisk() {
        UnitManager first = new UnitManager();
        first.saveUnit("unit-7");
        first.clear();
        assertEquals("", first.getUnit());
        assertEquals("", new UnitManager().getUnit());
    }
}
