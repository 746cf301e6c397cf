/*
 * Declares one method that dispatches an Event with a ServiceResolver and any number of extra
 * arguments.
 */
package app.api;

import com.heytap.common.Event;

import androidx.annotation.NonNull;

public interface EventDispatcher {
    void dispatch(@NonNull Event event, @NonNull ServiceResolver provider,
            @NonNull Object... args);
}
