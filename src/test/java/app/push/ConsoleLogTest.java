/*
 * Checks ConsoleLog's bounded in-memory buffer and its sink: lines are buffered only while
 * Logger2's minimum level is VERBOSE, only the newest MAX_LINES are kept, and calls with another
 * tag reach the sink but not the buffer. tearDown clears the static buffer and sink between tests.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.log3.Logger2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsoleLogTest {

    @After
    public void tearDown() {
        ConsoleLog.clearLines();
        ConsoleLog.sink = null;
    }

    @Test
    public void keepsOnlyTheLastLinesOfItsOwnTagWhileVerbose() {
        Logger2.setMinimumLoggingLevel(Logger2.VERBOSE);
        List<String> sunk = new ArrayList<>();
        ConsoleLog.setSink(sunk::add);
        for (int i = 0; i < ConsoleLog.MAX_LINES + 5; i++) {
            ConsoleLog.logInfo("line " + i);
        }
        ConsoleLog.logInfo("OtherTag", "elsewhere");

        assertEquals(ConsoleLog.MAX_LINES, ConsoleLog.lines.size());
        assertTrue(ConsoleLog.lines.get(0).endsWith(" >> line 5"));
        // The sink got every call: MAX_LINES + 5 own-tag lines plus the OtherTag one.
        assertEquals(ConsoleLog.MAX_LINES + 6, sunk.size());
        // joinLines puts the separator after every line, the last one included.
        assertTrue(ConsoleLog.joinLines("|").endsWith("line " + (ConsoleLog.MAX_LINES + 4) + "|"));
    }

    @Test
    public void recordsNothingWhenVerboseIsOff() {
        Logger2.setMinimumLoggingLevel(Logger2.WARN);
        ConsoleLog.logInfo("hidden");
        assertTrue(ConsoleLog.lines.isEmpty());
        assertEquals("", ConsoleLog.joinLines("|"));
    }
}
