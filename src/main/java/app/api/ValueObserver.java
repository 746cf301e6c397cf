/*
 * Declares one method that takes a string and a Mapper from strings to strings.
 */
package app.api;

import functions.Mapper;

import androidx.annotation.NonNull;

public interface ValueObserver {
    void observe(@NonNull String string, @NonNull Mapper<? super String, String> configuration);
}
