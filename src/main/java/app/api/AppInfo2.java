/*
 * Declares app and device values as non-null strings, plus two int settings for retries and
 * timeout.
 */
package app.api;

import androidx.annotation.NonNull;

public interface AppInfo2 {
    @NonNull
    String getAppId();

    @NonNull
    String getVersion();

    @NonNull
    String getChannel();

    @NonNull
    String getRegion();

    @NonNull
    String getDeviceId();

    int getMaxRetries();

    int getTimeout();
}
