package app.api;

import nullness.Nullable;

/**
 * Callers must handle a null name; no default is supplied.
 */
public interface NameProvider {
    @Nullable
    String getName();
}
