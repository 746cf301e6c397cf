/*
 * Checks Logger2's level filter through a capturing printer. Logger2.printer and logSwitchOn are
 * static, so the test keeps the printer seen when the instance is built, and restore puts it back
 * and clears the switch after each test.
 */
package app.log3;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class Logger2Test {

    /**
     * Captured when the test instance is built, before any test replaces the printer.
     */
    private final Logger3 previous = Logger2.printer;

    @After
    public void restore() {
        Logger2.printer = previous;
        Logger2.logSwitchOn = null;
    }

    @Test
    public void linesBelowTheMinimumLevelNeverReachThePrinter() {
        final List<String> lines = new ArrayList<>();
        Logger2.setPrinter(new LogcatPrinter() {
            @Override
            public void printMessage(int priority, String tag, String message) {
                lines.add(priority + " " + tag + " " + message);
            }

            @Override
            public void printWithCause(int priority, String tag, String message, Throwable cause) {
                lines.add(priority + " " + tag + " " + message + " " + cause.getMessage());
            }
        });
        // Switch off so resolveLevel returns INFO as given rather than widening it to VERBOSE.
        Logger2.logSwitchOn = false;
        Logger2.setMinimumLoggingLevel(Logger2.resolveLevel(Logger2.INFO));
        // Drops anything printed while configuring, so only the three calls below count.
        lines.clear();

        Logger2.debugWithTag("Push", "dropped");
        Logger2.infoWithTag("Push", "connected");
        Logger2.errorWithTagAndCausePlain("Push", "lost", new IllegalStateException("reset"));

        assertEquals(2, lines.size());
        assertEquals(Logger2.INFO + " Push connected", lines.get(0));
        // ERROR passes an INFO minimum, and the capture appends the cause's message after the
        // text.
        assertEquals(Logger2.ERROR + " Push lost reset", lines.get(1));
    }

    @Test
    public void theLogSwitchOpensEveryLevel() {
        Logger2.logSwitchOn = true;
        assertEquals(Logger2.VERBOSE, Logger2.resolveLevel(Logger2.WARN));
        Logger2.logSwitchOn = false;
        assertEquals(Logger2.WARN, Logger2.resolveLevel(Logger2.WARN));
    }
}
