/*
 * Records a custom event for a context under a category and an event id, with string parameters.
 */
package cloudconfig.internal;

import android.content.Context;

import java.util.Map;

import androidx.annotation.NonNull;

public interface CustomEventRecorder {

    void recordCustomEvent(@NonNull Context context, @NonNull String category, @NonNull String eventId, @NonNull Map<String, String> params);
}
