/*
 * Maps a non-null key to a non-null pair of a string and an integer.
 */
package lookup;

import kotlin.Pair;

import androidx.annotation.NonNull;

public interface KeyLookup {
    @NonNull
    Pair<String, Integer> lookup(@NonNull String key);
}
