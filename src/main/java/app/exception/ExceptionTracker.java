/*
 * Ties an ExceptionRecord to the CrashHandler singleton for the span between start and stop. The
 * constructor runs TrackerInitializer.init and keeps the threshold; start builds the record from
 * it and the given IExceptionProcess before registering, and stop clears the record before
 * unregistering, so getProcessor is null outside that span.
 */
package app.exception;

import android.content.Context;

import com.heytap.nearx.track.IExceptionProcess;
import com.heytap.nearx.track.internal.db.ExceptionEntity;

import app.crash.CrashHandler;
import app.crash.ExceptionRecord;
import app.crash.TrackerInitializer;

/**
 * Exception tracker that delegates processing of exceptions
 */
public class ExceptionTracker {

    public ExceptionRecord processor;
    public long threshold;

    public ExceptionTracker(Context context, long threshold) {
        TrackerInitializer.init(context);
        this.threshold = threshold;
    }

    public static ExceptionTracker create(Context context, long threshold) {
        return new ExceptionTracker(context, threshold);
    }

    public ExceptionRecord getProcessor() {
        return processor;
    }

    public boolean saveException(ExceptionEntity entity) {
        // Answered by the shared handler's filter, not by this tracker's own record.
        return CrashHandler.getInstance().filter(entity);
    }

    public void stop() {
        processor = null;
        CrashHandler.getInstance().removeTracker(this);
    }

    public void start(IExceptionProcess process) {
        processor = new ExceptionRecord(threshold, process);
        CrashHandler.getInstance().addTracker(this);
    }
}
