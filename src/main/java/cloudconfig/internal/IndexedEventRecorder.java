/*
 * Records a custom event identified by an index, a pid and a token, with string parameters, for a
 * context.
 */
package cloudconfig.internal;

import android.content.Context;

import java.util.Map;

import androidx.annotation.NonNull;

public interface IndexedEventRecorder {
    void recordCustomEvent(@NonNull Context context, int index, @NonNull String pid, @NonNull String token, @NonNull Map<String, String> params);
}
