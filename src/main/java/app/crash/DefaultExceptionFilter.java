package app.crash;

import com.heytap.nearx.track.internal.db.ExceptionEntity;

import app.exception.ExceptionFilter;

/**
 * React to exceptions when crash handler happened
 */
class DefaultExceptionFilter extends ExceptionFilter {

    /**
     * A custom filter in ExceptionFilter.current gets the first say. The statistics filter runs
     * only when there is no custom filter or it declines.
     */
    @Override
    public boolean shouldIntercept(ExceptionEntity entity) {
        final ExceptionFilter filter = ExceptionFilter.current;
        // if use custom filter controlled
        if(filter != null && filter.shouldIntercept(entity)) return true;
        // else use is upload statistics
        return StatisticsExceptionFilter.InstanceHolder.getInstance().shouldIntercept(entity);
    }
}
