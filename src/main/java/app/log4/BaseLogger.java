/*
 * Turns the Logger severity methods into calls to one abstract logMessage, each with a fixed byte
 * level from 1 for verbose to 5 for error. Two-argument forms derive the timingCheck flag from
 * minLevel, while three-argument forms take it from the caller; subclasses decide what the flag
 * and level mean.
 */
package app.log4;

import app.logging.LogTypeProvider;
import app.logging.Logger;

//@formatter:off
public abstract class BaseLogger implements Logger, LogTypeProvider {

    public int maxLevel = 1;
    /**
     * Setting this to -1 makes every two-argument method pass false as timingCheck.
     */
    public int minLevel = 1;

    @Override
    public int getLogType() {
        return 101;
    }

    @Override
    public void d(String tag, String message) {
        // For example, with minLevel at 1 this passes true; after setMinLevel(-1) it passes false.
        logMessage(tag, message, minLevel != -1, (byte) 2);
    }

    @Override
    public void e(String tag, String message) {
        logMessage(tag, message, minLevel != -1, (byte) 5);
    }

    @Override
    public void i(String tag, String message) {
        logMessage(tag, message, minLevel != -1, (byte) 3);
    }

    @Override
    public void v(String tag, String message) {
        logMessage(tag, message, minLevel != -1, (byte) 1);
    }

    @Override
    public void w(String tag, String message) {
        logMessage(tag, message, minLevel != -1, (byte) 4);
    }

    @Override
    public void d(String tag, String message, boolean timingCheck) {
        logMessage(tag, message, timingCheck, (byte) 2);
    }

    @Override
    public void e(String tag, String message, boolean timingCheck) {
        logMessage(tag, message, timingCheck, (byte) 5);
    }

    @Override
    public void i(String tag, String message, boolean timingCheck) {
        logMessage(tag, message, timingCheck, (byte) 3);
    }

    @Override
    public void v(String tag, String message, boolean timingCheck) {
        logMessage(tag, message, timingCheck, (byte) 1);
    }

    @Override
    public void w(String tag, String message, boolean timingCheck) {
        logMessage(tag, message, timingCheck, (byte) 4);
    }

    /**
     * Receives every call from the methods above; level is always 1 to 5 when reached through
     * them.
     */
    public abstract void logMessage(String tag, String message, boolean timingCheck, byte level);

    public int getMinLevel() {
        return minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }
}
//@formatter:on
