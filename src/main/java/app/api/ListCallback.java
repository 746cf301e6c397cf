/*
 * Receives string results: a plain list, a host with its ips list, or one host entry.
 */
package app.api;

import java.util.List;

import androidx.annotation.NonNull;

public interface ListCallback {
    void notifyList(@NonNull List<String> list);

    void notifyKeyedList(@NonNull String host, @NonNull List<String> ips);

    void notifyEntry(@NonNull String host, @NonNull String dnUnit);
}
