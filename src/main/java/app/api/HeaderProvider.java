/*
 * Supplies a map of header names to values for a given URL.
 */
package app.api;

import java.util.Map;

import androidx.annotation.NonNull;

public interface HeaderProvider {
    @NonNull
    Map<String, String> getHeaders(@NonNull String url);
}
