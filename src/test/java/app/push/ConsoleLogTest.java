package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.log3.Logger2;

import com.heytap.onepush.connect.tools.ThreadPools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConsoleLogTest {

    /** WelsaRia's start sets the log level on its own executor; each test sets its level after that. */
    @Before
    public void awaitWelsaRiaStart() throws Exception {
        ThreadPools.DEFAULT.submit(() -> { }).get(60, TimeUnit.SECONDS);
    }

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
        assertEquals(ConsoleLog.MAX_LINES + 6, sunk.size());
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
