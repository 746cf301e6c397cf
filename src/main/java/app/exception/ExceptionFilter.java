/*
 * Abstract hook that decides for each ExceptionEntity whether it is intercepted; one static
 * instance sits in current and is swapped through setCurrent.
 */
package app.exception;

import com.heytap.nearx.track.internal.db.ExceptionEntity;

/**
 * Globally registered exception filter
 */
public abstract class ExceptionFilter {

    public static ExceptionFilter current;

    public ExceptionFilter() {
    }

    public static void setCurrent(ExceptionFilter filter) {
        current = filter;
    }

    public abstract boolean shouldIntercept(ExceptionEntity entity);

    public ExceptionFilter(int i) {
    }
}
