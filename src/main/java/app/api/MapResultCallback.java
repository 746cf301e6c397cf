/*
 * Declares one callback that delivers a string together with a string-to-string map.
 */
package app.api;

import java.util.Map;

import androidx.annotation.NonNull;

public interface MapResultCallback {
    void deliver(@NonNull String string,
        @NonNull Map<String, String> map);
}
