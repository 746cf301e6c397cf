/*
 * Declares lookup of a nullable UrlInfo for a string and a check for whether a string is cached.
 */
package app.api;

import app.net.connect.UrlInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface EntryCache {
    @Nullable
    UrlInfo findEntry(@NonNull String string);

    boolean isCached(@NonNull String string);
}
