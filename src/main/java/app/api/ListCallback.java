/*
 * Declares three notifications: a plain string list, a list paired with a string, and a single
 * pair of strings.
 */
package app.api;

import java.util.List;

import androidx.annotation.NonNull;

public interface ListCallback {
    void notifyList(@NonNull List<String> list);

    void notifyKeyedList(@NonNull String string2, @NonNull List<String> list);

    void notifyEntry(@NonNull String string, @NonNull String string2);
}
