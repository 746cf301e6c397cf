/*
 * Declares string-keyed operations: looking up values and int codes, setting, updating and
 * resolving boolean flags, saving and removing records, and recording request and response
 * results. The nested Defaults helper emulates a default argument for markResponseResult by
 * passing null for the Integer when a mask bit is set.
 */
package app.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ResponseResultHandler {
    @Nullable
    String findValue(@NonNull String string);

    boolean saveRecord(@NonNull String string, @NonNull String string2, long l,
                       @NonNull String string3, boolean bl);

    int getCode(@NonNull String string);

    boolean setFlag(@NonNull String string, boolean bl);

    boolean updateFlag(@NonNull String string, boolean bl);

    boolean hasKey(@NonNull String string);

    boolean resolveFlag(boolean bl, boolean bl2);

    void markResponseResult(@NonNull String string, @Nullable Integer object,
            @NonNull String string2, boolean bl, @NonNull String string3);

    void recordRequest(@NonNull String string, @NonNull String string2,
                       int n, boolean bl, boolean bl2, @NonNull String string3);

    void removeKey(@NonNull String string);

    final class Defaults {
        // mask 的第 2 位被置位时，object 取默认值 null
        public static void markResponseResultDefault(ResponseResultHandler handler, String string,
                Integer object, String string2, boolean bl, String string3, int mask, Object marker) {
            // A non-null marker throws, so only calls that pass a null marker reach the handler.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: markResponseResult");
            }
            // Example: mask 3 gives 3 & 2 = 2, so null is passed; mask 1 gives 1 & 2 = 0, so
            // object is passed unchanged. Other bits of mask have no effect.
            handler.markResponseResult(string, (mask & 2) != 0 ? null : object, string2, bl, string3);
        }
    }
}
