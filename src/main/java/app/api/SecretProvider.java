/*
 * Declares one getter returning a non-null secret string.
 */
package app.api;

import androidx.annotation.NonNull;

public interface SecretProvider {
    @NonNull
    String getSecret();
}
