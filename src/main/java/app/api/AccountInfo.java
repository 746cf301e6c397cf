/*
 * Declares the account values a caller can read, such as app key, country, a nullable token and
 * login state, plus token fetching that reports through a Callback.
 */
package app.api;

import functions.Callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface AccountInfo {
    @NonNull
    String getAppKey();

    @NonNull
    String getCountry();

    @Nullable
    String getToken();

    boolean isEnabled();

    @NonNull
    String getAccountId();

    @NonNull
    String getPackageName();

    boolean isLoggedIn();

    void fetchToken(@NonNull Callback<String> callback);
}
