/*
 * Sends uncaught thread exceptions to NamedThreadFactory.logUncaught for logging.
 */
package app.thread;

public final class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        NamedThreadFactory.logUncaught(t, e);
    }
}
