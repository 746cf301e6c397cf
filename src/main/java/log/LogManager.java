/*
 * Logs through a LogAppenderImpl built from either a LogConfig or a LogCoreConfig, forwarding
 * flush, callback and write calls to it. A shared instance can be created lazily from a LogConfig;
 * the constructors are public too, so other independent instances may exist.
 */
package log;

import com.oplus.log.core.LogCore;
import com.oplus.log.core.LogCoreConfig;

import logimpl.LogAppender;
import logimpl.LogAppenderImpl;
import logimpl.LogConfig;

public class LogManager implements Logger2 {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully constructed object
     * to other threads.
     */
    public static volatile LogManager instance;
    public LogAppender delegate;

    public LogManager(LogConfig config) {
        this.delegate = new LogAppenderImpl();
        this.delegate.init(config);
    }

    public LogManager(LogCoreConfig coreConfig) {
        this.delegate = new LogAppenderImpl();
        this.delegate.initCore(coreConfig);
    }

    /**
     * Double-checked locking: the config is used only by the first successful call, and later
     * calls return the same instance whatever config they pass.
     */
    @Deprecated
    public static LogManager getInstance(LogConfig config) {
        if (instance == null) {
            synchronized (LogManager.class) {
                if (instance == null) {
                    instance = new LogManager(config);
                }
            }
        }
        return instance;
    }

    @Override
    public final void flush() {
        if (this.delegate != null) {
            this.delegate.flush();
        }
    }

    @Override
    public final void reset() {
        // Resetting only clears the delegate's callback by passing null; buffered data is not
        // flushed here.
        setCallback(null);
    }

    @Override
    public final void setCallback(LogCore.Callback callback) {
        if (this.delegate != null) {
            this.delegate.setCallback(callback);
        }
    }

    @Override
    public final void write(String tag, String msg, byte level, int type) {
        if (this.delegate != null) {
            this.delegate.write(tag, msg, level, type);
        }
    }

    /**
     * Deliberately empty; idle notifications have no effect on this logger.
     */
    @Override
    public final void onIdle() {
    }
}
