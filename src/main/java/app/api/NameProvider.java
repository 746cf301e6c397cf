/*
 * Declares one getter for a name that may be null.
 */
package app.api;

import androidx.annotation.Nullable;

public interface NameProvider {
    @Nullable
    String getName();
}
